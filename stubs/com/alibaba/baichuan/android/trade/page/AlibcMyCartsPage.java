// Stand-in for the shop trade SDK (older generation, not served): the shopping cart page (its address is the shop service's).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
}
