/*
 * Maps an Android component name to a short Chinese label naming the push, advertising, location,
 * hot-fix or other third-party SDK it belongs to, and keeps a static list of known push component
 * class names. describeComponent first compares the ending of the name against literal "/class"
 * suffixes, branch by branch, and takes the first match. Only when none matches does it fall back
 * to substring keywords for push, ad and Google components. A flag decides whether an unrecognised
 * name gets a default string from resources and whether the result ends with a period. The class
 * holds no state besides the public array.
 */
package cc.teltevik.app.systemhelper.shell;

import android.content.Context;
import android.text.TextUtils;

import cc.teltevik.app.systemhelper.R;
import cc.teltevik.lib.base.util.ResourceUtil;

/**
 * 已知的推送组件
 */

public class PushComponents {

    /**
     * Bare fully qualified class names of known push and related components, grouped by SDK.
     * describeComponent does not read this array and keeps its own literal suffixes instead, so
     * adding an entry here changes no description; a class that should get a label must also be
     * added there. The array is public and not final, so any caller can replace it or edit its
     * elements.
     */
    public static String[] pushServices = {
            // 友盟推送组件
            "com.umeng.message.UmengDownloadResourceService",
            "com.umeng.message.UmengIntentService",
            "com.umeng.message.UmengService",
            "com.umeng.update.net.DownloadingService",
            "com.umeng.common.net.DownloadingService",

            // 小米推送组件
            "com.xiaomi.push.service.XMPushService ",
            "com.xiaomi.push.service.PushMessageHandler ",
            "com.xiaomi.mipush.sdk.MessageHandleService",
            "com.xiaomi.mipush.sdk.PushMessageHandler",

            // 极光推送组件
            "cn.jpush.android.service.PushService",
            "cn.jpush.android.ui.PushActivity",
            "cn.jpush.android.service.DownloadService",
            "cn.jpush.android.service.AlarmReceiver",

            // 魔桥推送组件
            "com.mobridge.MoPushService",

            // 个推推送组件
            "com.igexin.sdk.PushService",
            "com.igexin.download.DownloadService",
            "com.igexin.getuiext.service.GetuiExtService",
            "com.getui.gtc.GtcService",

            // Bmob推送组件
            "cn.bmob.push.lib.service.PushService",
            "cn.bmob.push.PushReceiver",

            // 力美广告SDK 资源下载服务
            "cn.immob.sdk.net.DownloadService",

            // 盛大云推送组件
            "cn.grandmobile.sdk.android.PushService",
            "cn.grandmobile.sdk.android.PushBroadcastReceiver",

            // 云巴推送组件
            "io.yunba.android.core.YunBaService",

            // 原子推送组件
            "com.atom.push.sdk.AtomPushService",
            "com.atom.push.sdk.AtomAlarmReceiver",
            "com.atom.push.sdk.AtomPushActionCustomReceiver",

            // 魔泊网推送组件
            "com.mopaas.pushservice.sdk.MPSPushService",
            "com.mopaas.backendmonitor.MonitorService",

            // 有推推送组件
            "com.cmcc.aoe.AoeService",
            "com.cmcc.aoe.push.AOEService",

            // WeCloud推送组件
            "com.jiubang.go.push.PushServiceReceiver",
            "com.jiubang.go.push.PushService",
            "com.zihao.service.MyMsgService",

            // AVOS Cloud推送组件
            "com.avos.avoscloud.PushService",
            "com.avos.avoscloud.AVDefaultNotificationReceiver",

            // Cocos推送组件
            "com.cocos.push.service.CCPushService",
            "com.cocos.push.client.CCPushClientReceiver",

            // mPush推送组件
            "com.mrocker.push.service.PushService",
            "com.mrocker.push.service.PushServiceReceiver",

            // 魔方推送组件
            "com.imofan.android.basic.update.MFUpdateService",

            // 爱心推推送组件
            "com.ixintui.push.PushService",
            "com.ixintui.push.MediateService",

            // DDPush推送组件
            "org.ddpush.im.v1.client.appuser.Message",

            // 华为推送组件
            "com.huawei.deviceCloud.microKernel.push.EventReceiver",
            "com.huawei.deviceCloud.microKernel.push.PushBootReceiver",
            "com.huawei.deviceCloud.microKernel.push.PushMKService",

            // 腾讯推送组件
            "Com.tencent.android.tpush.service.XGPushService",
            "com.tencent.android.tpush.XGPushActivity",
            "Com.tencent.android.tpush.rpc.XGRemoteService",

            // 大众点评推送组件
            "com.dianping.base.push.pushservice.dp.DPPushService",
            "com.dianping.base.push.pushservice.dp.FakeService",
            "com.dianping.base.push.pushservice.PullService",

            // 百度云推送
            "Com.baidu.android.pushservice.PushService",

            // 百度地图SDK的定位服务
            "com.baidu.location.f",

            // 支付宝推送组件
            "com.alipay.pushsdk.push.NotificationService",
            "com.alipay.pushsdk.deliver.PushReportIntentService",

            // 阿里淘宝的广告联盟 --- 下载组件
            "com.taobao.munion.base.download.DownloadingService",

            // 应用调试时的内存泄漏检测服务
            "com.squareup.leakcanary.DisplayLeakService",
            "com.squareup.leakcanary.internal.HeapAnalyzerService",

            // 高德地图SDK的定位服务
            "com.amap.api.location.APSService",

            // 魅族推送
            "com.meizu.cloud.pushsdk.NotificationService",

            // 小米推送组件
            "com.xiaomi.push.service.XMJobService",
            "com.xiaomi.push.service.receivers.PingReceiver"

    };


    /**
     * Returns a label for componentClassName, which is expected in "package/class" form, because
     * every exact check requires a slash before the class name.
     * "com.a/com.umeng.message.UmengService" matches its exact branch. The bare
     * "com.umeng.message.UmengService" matches no suffix and falls through to the keyword checks,
     * where the "umeng" keyword still gives it the broader related-components label. Context is
     * used only to load the default text.
     */
    public static String describeComponent(Context context, String componentClassName, boolean isReturnDefaultText) {
        // Stays empty unless a branch below assigns it; the keyword fallback tests for this empty
        // value to know that no exact suffix matched.
        String pushServiceDesc = "";

        // A null or empty name skips every check, so the result is "" even when
        // isReturnDefaultText is true, and no period is added.
        if (!TextUtils.isEmpty(componentClassName)) {
            // The exact checks run in order and the first matching suffix wins, so a suffix listed
            // under two branches would get the earlier label. Matching is case-sensitive and
            // covers the whole class name after the slash.
            if (componentClassName.endsWith("/com.squareup.leakcanary.DisplayLeakService")) {
                pushServiceDesc = "应用调试时的内存泄漏提示服务";
            } else if (componentClassName.endsWith("/com.squareup.leakcanary.internal.HeapAnalyzerService")) {
                // Each branch keys only on the class part after the slash, so the owning package
                // is ignored and any app that declares this class gets the same label.
                pushServiceDesc = "应用调试时的内存泄漏检测分析服务";
            } else if (componentClassName.endsWith("/com.baidu.location.f")) {
                // 百度地图SDK
                pushServiceDesc = "百度地图SDK的定位服务";
            } else if (componentClassName.endsWith("/com.amap.api.location.APSService")) {
                // 高德地图SDK
                pushServiceDesc = "高德地图SDK的定位服务";
            } else if (componentClassName.endsWith("/com.tencent.tinker.lib.service.DefaultTinkerResultService")
                    || componentClassName.endsWith("/com.tencent.tinker.lib.service.TinkerPatchService")
                    || componentClassName.endsWith("/com.tencent.tinker.lib.service.TinkerPatchService$InnerService")
                    || componentClassName.endsWith("/com.tinkerpatch.sdk.tinker.service.TinkerServerResultService")) {
                // 腾讯提供的应用热修复服务
                pushServiceDesc = "腾讯提供的应用热修复服务";
            } else if (componentClassName.endsWith("/com.meizu.cloud.pushsdk.NotificationService")) {
                // 魅族推送服务
                pushServiceDesc = "魅族推送服务";
            } else if (componentClassName.endsWith("/com.meizu.cloud.pushsdk.SystemReceiver")) {
                // 魅族推送广播
                pushServiceDesc = "魅族推送广播";
            } else if (componentClassName.endsWith("/com.umeng.message.UmengDownloadResourceService")
                    || componentClassName.endsWith("/com.umeng.message.UmengIntentService")
                    || componentClassName.endsWith("/com.umeng.message.UmengService")
                    || componentClassName.endsWith("/com.umeng.update.net.DownloadingService")
                    || componentClassName.endsWith("/com.umeng.common.net.DownloadingService")) {
                // 友盟推送组件
                pushServiceDesc = "友盟推送组件";
            } else if (componentClassName.endsWith("/com.xiaomi.mipush.sdk.MessageHandleService")
                    || componentClassName.endsWith("/com.xiaomi.push.service.XMJobService")
                    || componentClassName.endsWith("/com.xiaomi.push.service.XMPushService")
                    || componentClassName.endsWith("/com.xiaomi.mipush.sdk.PushMessageHandler")
                    || componentClassName.endsWith("/com.xiaomi.push.service.receivers.PingReceiver")) {
                // 小米推送组件
                pushServiceDesc = "小米推送组件";

            } else if (componentClassName.endsWith("/cn.jpush.android.service.DaemonService")
                    || componentClassName.endsWith("/cn.jpush.android.service.PushReceiver")
                    || componentClassName.endsWith("/cn.jpush.android.service.PushService")
                    || componentClassName.endsWith("/cn.jpush.android.ui.PushActivity")
                    || componentClassName.endsWith("/cn.jpush.android.service.DownloadService")
                    || componentClassName.endsWith("/cn.jpush.android.service.AlarmReceiver")
                    ) {
                // 极光推送组件
                pushServiceDesc = "极光推送组件";
            } else if (componentClassName.endsWith("/com.mobridge.MoPushService")) {
                // 魔桥推送组件
                pushServiceDesc = "魔桥推送组件";
            } else if (componentClassName.endsWith("/com.getui.gtc.GtcService")
                    || componentClassName.endsWith("/com.igexin.sdk.PushService")
                    || componentClassName.endsWith("/com.igexin.download.DownloadService")
                    || componentClassName.endsWith("/com.igexin.sdk.PushReceiver")
                    || componentClassName.endsWith("/com.igexin.getuiext.service.GetuiExtService")
                    ) {
                // 个推推送组件
                pushServiceDesc = "个推推送组件";
            } else if (componentClassName.endsWith("/cn.bmob.push.lib.service.PushService")
                    || componentClassName.endsWith("/cn.bmob.push.PushReceiver")
                    ) {
                // Bmob推送组件
                pushServiceDesc = "Bmob推送组件";
            } else if (componentClassName.endsWith("/cn.immob.sdk.net.DownloadService")) {
                //  力美广告SDK 的资源下载服务
                pushServiceDesc = "力美广告平台资源下载服务";
            } else if (componentClassName.endsWith("/cn.grandmobile.sdk.android.PushService")
                    || componentClassName.endsWith("/cn.grandmobile.sdk.android.PushBroadcastReceiver")) {
                // 盛大云推送组件
                pushServiceDesc = "盛大云推送组件";
            } else if (componentClassName.endsWith("/io.yunba.android.core.YunBaService")) {
                // 云巴推送组件
                pushServiceDesc = "云巴推送组件";
            } else if (componentClassName.endsWith("/com.atom.push.sdk.AtomPushService")
                    || componentClassName.endsWith("/com.atom.push.sdk.AtomAlarmReceiver")
                    || componentClassName.endsWith("/com.atom.push.sdk.AtomPushActionCustomReceiver")) {
                // 原子推送组件
                pushServiceDesc = "原子推送组件";
            } else if (componentClassName.endsWith("/com.mopaas.pushservice.sdk.MPSPushService")
                    || componentClassName.endsWith("/com.mopaas.backendmonitor.MonitorService")
                    ) {
                // 魔泊网推送组件
                pushServiceDesc = "魔泊网推送组件";
            } else if (componentClassName.endsWith("/com.cmcc.aoe.AoeService")
                    || componentClassName.endsWith("/com.cmcc.aoe.push.AOEService")) {
                // 有推推送组件
                pushServiceDesc = "有推推送组件";
            } else if (componentClassName.endsWith("/com.jiubang.go.push.PushServiceReceiver")
                    || componentClassName.endsWith("/com.jiubang.go.push.PushService")
                    || componentClassName.endsWith("/com.zihao.service.MyMsgService")
                    ) {
                // WeCloud推送组件
                pushServiceDesc = "WeCloud推送组件";
            } else if (componentClassName.endsWith("/com.avos.avoscloud.PushService")
                    || componentClassName.endsWith("/com.avos.avoscloud.AVDefaultNotificationReceiver")
                    ) {
                // AVOS Cloud推送组件
                pushServiceDesc = "AVOS Cloud推送组件";
            } else if (componentClassName.endsWith("/com.cocos.push.service.CCPushService")
                    || componentClassName.endsWith("/com.cocos.push.client.CCPushClientReceiver")
                    ) {
                // Cocos推送组件
                pushServiceDesc = "Cocos推送组件";
            } else if (componentClassName.endsWith("/com.mrocker.push.service.PushService")
                    || componentClassName.endsWith("/com.mrocker.push.service.PushServiceReceiver")
                    ) {
                // mPush推送组件
                pushServiceDesc = "mPush推送组件";
            } else if (componentClassName.endsWith("/com.imofan.android.basic.update.MFUpdateService")) {
                // 魔方推送组件
                pushServiceDesc = "魔方推送组件";
            } else if (componentClassName.endsWith("/com.ixintui.push.PushService")
                    || componentClassName.endsWith("/com.ixintui.push.MediateService")
                    ) {
                // 爱心推推送组件
                pushServiceDesc = "爱心推推送组件";
            } else if (componentClassName.endsWith("/org.ddpush.im.v1.client.appuser.Message")) {
                // DDPush推送组件
                pushServiceDesc = "DDPush推送组件";
            } else if (componentClassName.endsWith("/com.huawei.deviceCloud.microKernel.push.EventReceiver")
                    || componentClassName.endsWith("/com.huawei.deviceCloud.microKernel.push.PushBootReceiver")
                    || componentClassName.endsWith("/com.huawei.deviceCloud.microKernel.push.PushMKService")
                    || componentClassName.endsWith("/com.huawei.hms.support.api.push.PushEventReceiver")
                    ) {
                // 华为推送组件
                pushServiceDesc = "华为推送组件";
            } else if (componentClassName.endsWith("/Com.tencent.android.tpush.service.XGPushService")
                    || componentClassName.endsWith("/com.tencent.android.tpush.XGPushActivity")
                    || componentClassName.endsWith("/Com.tencent.android.tpush.rpc.XGRemoteService")
                    || componentClassName.endsWith("/com.tencent.android.tpush.service.XGPushServiceV3")
                    || componentClassName.endsWith("/com.tencent.android.tpush.service.XGPushService")
                    ) {
                // 腾讯推送组件
                pushServiceDesc = "腾讯云鸽推送组件";
            } else if (componentClassName.endsWith("/Com.baidu.android.pushservice.PushService")) {
                // 百度推送组件
                pushServiceDesc = "百度云推送组件";
            } else if (componentClassName.endsWith("/com.taobao.munion.base.download.DownloadingService")) {
                // 阿里淘宝的广告联盟 --- 下载组件
                pushServiceDesc = "淘宝广告联盟下载组件";
            } else if (componentClassName.endsWith("/com.alipay.pushsdk.push.NotificationService")) {
                // 支付宝推送组件
                pushServiceDesc = "支付宝推送组件";
            } else if (componentClassName.endsWith("/com.alipay.pushsdk.deliver.PushReportIntentService")) {
                // 支付宝快递推送组件
                pushServiceDesc = "支付宝快递推送组件";
            } else if (componentClassName.endsWith("/com.dianping.base.push.pushservice.dp.DPPushService")
                    || componentClassName.endsWith("/com.dianping.base.push.pushservice.dp.FakeService")
                    || componentClassName.endsWith("/com.dianping.base.push.pushservice.PullService")
                    ) {
                // 大众点评推送组件
                pushServiceDesc = "大众点评推送组件";
            } else if (componentClassName.endsWith("/com.qq.e.comm.DownloadService")) {
                // 腾讯广点通下载服务
                pushServiceDesc = "腾讯广点通下载服务";
            }

            // Keyword fallback, reached only when no suffix matched. Its checks also run in order,
            // so a name containing several keywords gets the first one's label. For example,
            // "x/com.google.android.gms.ads.AdActivity" contains "gms.ads" and is labelled as an
            // ad component before the GMS check is reached.
            if (TextUtils.isEmpty(pushServiceDesc)) {
                // The test is case-sensitive and searches the whole string, package part included.
                // "com.a/com.a.MyPushReceiver" gets the generic push label here, while
                // "com.a/com.a.pushservice.Main" does not match and moves on to the later
                // keywords.
                if (componentClassName.contains("Push")) {
                    pushServiceDesc = "推送相关组件";
                } else if (componentClassName.contains("umeng")) {
                    // Checked after "Push", so "x/com.umeng.PushAgent" gets the push label rather
                    // than this one.
                    pushServiceDesc = "友盟相关组件";
                } else if (componentClassName.contains("iflytek.voiceads")
                        || componentClassName.contains("mobads")
                        || componentClassName.contains("adsmogo")
                        || componentClassName.contains("youmi")
                        || componentClassName.contains("qq.e.ads")
                        || componentClassName.contains("appwall")
                        || componentClassName.contains("mazon.device.ads")
                        || componentClassName.contains("google.ads")
                        || componentClassName.contains("gms.ads")
                        || componentClassName.contains("supersonicads")
                        || componentClassName.contains("mopub")
                        || componentClassName.contains("facebook.ads")
                        || componentClassName.contains("unity3d.ads")

                        ) {
                    // The keywords are plain substrings, so any name that contains one anywhere,
                    // for example in its package path, is counted as an ad component.
                    pushServiceDesc = "相关广告组件";
                } else if (componentClassName.contains("com.google.firebase")) {
                    // Firebase names reach this point only if they matched none of the push, umeng
                    // or ad keywords above.
                    pushServiceDesc = "谷歌 FireBase 组件";
                } else if (componentClassName.contains("com.google.android.gms")) {
                    // This catches the remaining Google Play services names. For example,
                    // "x/com.google.android.gms.measurement.AppMeasurementService" matches no
                    // earlier keyword and ends up here.
                    pushServiceDesc = "谷歌 GMS 通信组件";
                } else {
                    // Without the flag an unrecognised name yields "", which lets a caller tell
                    // known components from unknown ones.
                    if (isReturnDefaultText) {
                        // The text comes from the unknown_suggest string resource and is resolved
                        // through the given context; this is the only path that uses context.
                        pushServiceDesc = ResourceUtil.getString(context, R.string.unknown_suggest);
                    }
                }
            }

            // Applies to every non-empty name, recognised or not. With the flag,
            // "x/com.squareup.leakcanary.DisplayLeakService" returns its leak-hint label followed
            // by "."; without the flag the label has no period.
            if (isReturnDefaultText) {
                pushServiceDesc = pushServiceDesc + ".";
            }
        }

        // For a null or empty name, or for an unrecognised name when the flag is false, this
        // returns "".
        return pushServiceDesc;
    }


}
