/*
 * Callbacks for a timed item: start, end and a button click.
 */
package com.lordemex.ui.activity.mall.rop;

public interface RopTimeListener {
    //开始计时
    void startRop(int id);

    //结束计时
    void endRop(String itemId);

    //点击按钮
    void clickRopBtn(String itemId);
}
