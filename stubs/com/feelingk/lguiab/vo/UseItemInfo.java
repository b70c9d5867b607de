/* Stand-in for U+'s in-app purchase library (see LguIAPLib): an item's use count (not queried here). */
package com.feelingk.lguiab.vo;

public class UseItemInfo {
}
