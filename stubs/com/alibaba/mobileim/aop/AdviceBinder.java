// Stand-in for the OpenIM (Alibaba mobileim) SDK's AdviceBinder (not served by any registry):
// remembers the bound advice classes; the stand-in chat screens are plain and use none of them.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        advices.put(pointCut, adviceClass);
    }
}
