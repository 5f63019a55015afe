/*
 * Handles link taps in chat messages. A goods-detail link opens the native goods screen, using the
 * id taken from its query string; any other link, or a failure while handling one, opens the web
 * page screen with the full URL. The method returns false on every path.
 */
package com.lordemex.ui.thirdparty.im;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.lordemex.ui.activity.friend.newfriend.CodeOpenUitls;
import com.lordemex.ui.activity.mall.goods.GoodsAct;
import com.lordemex.ui.bean.entity.Goods;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.utils.XLog;

public class IMChattingPage extends IMChattingPageOperateion {

    private String TAG="[IMChattingPage]";

    public IMChattingPage(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation ywConversation) {
            XLog.d(TAG,url);
            // The query is split off at the first "?", so "…/detail.html?id=abc" gives urlParts[0]
            // as the bare page address and urlParts[1] as "id=abc".
            String urlParts[] = url.split("\\?");
            try {
                if (urlParts[0].equals("http://app.shop.example/tpl/goods/detail.html")) {
                    Goods goods = new Goods();
                    if(urlParts.length>1&&urlParts[1].length()>0) {
                        // Splitting "id=abc" at "=" leaves the raw value "abc" in gid[1], which is
                        // passed through decodeRandomHash to become the goods id.
                        String gid[] = urlParts[1].split("=");
                        if(gid.length>1&&gid[1].length()>0) {
                            XLog.d(TAG,gid[1]);
                            XLog.d(TAG, CodeOpenUitls.decodeRandomHash(gid[1]));
                            goods.id = CodeOpenUitls.decodeRandomHash(gid[1]);
                            // A goods link with no query, or with an empty value, reaches no
                            // startActivity call, so the tap opens nothing.
                            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), GoodsAct.class).putExtra("goods", goods));
                        }
                    }
                } else {
                    fragment.getActivity().startActivity(new Intent(fragment.getActivity(), H5Act.class).putExtra("url", url));
                }
            }catch (Exception e){
                // Any exception thrown above, such as one from decoding the id, falls back to
                // showing the whole URL in the web screen.
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(),H5Act.class).putExtra("url",url));
                e.printStackTrace();
            }
        return false;
    }
}
