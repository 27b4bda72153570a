package kd.tmc.fbp.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 单据列表插件基类
 */
public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {
}
