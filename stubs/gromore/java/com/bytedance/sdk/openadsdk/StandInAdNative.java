// Stand-in for the GroMore ad SDK's ad loading and its ads, not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import java.util.Collections;

/**
 * Answers every load on the main thread: an error (code ERROR_NO_CODE_ID) when the slot has no
 * code id, otherwise a plain ad. Ads with a view show a TextView reading "AD", made with the
 * context given to createAdNative. Every ad is its own mediation manager: ready until destroyed,
 * with one fixed bid (SDK_NAME, ECPM) as both best and shown ecpm. No network, no activities.
 */
final class StandInAdNative implements TTAdNative {

    static final int ERROR_NO_CODE_ID = 4001;
    private static final String NO_CODE_ID_MSG = "code id is empty";
    static final String SDK_NAME = "standin";
    static final String ECPM = "1200.00";
    /** How long a shown splash stays before it closes by itself. */
    static final long SPLASH_SHOW_MS = 3000;
    /** closeType given to onSplashAdClose when the splash's time is over. */
    static final int SPLASH_CLOSE_TIME_OVER = 2;

    private static final MediationAdEcpmInfo ECPM_INFO = new MediationAdEcpmInfo(SDK_NAME, ECPM);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        this.context = context;
    }

    private static boolean hasCodeId(AdSlot adSlot) {
        return adSlot != null && adSlot.getCodeId() != null && !adSlot.getCodeId().isEmpty();
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs) {
        // Load and render succeed together in one main-thread task, with no ad fetched, while the
        // real SDK calls onSplashRenderSuccess only after it has fetched and rendered the ad.
        handler.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onSplashLoadFail(new CSJAdError(ERROR_NO_CODE_ID, NO_CODE_ID_MSG));
                return;
            }
            SplashAd ad = new SplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        handler.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, NO_CODE_ID_MSG);
                return;
            }
            RewardVideoAd ad = new RewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        handler.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, NO_CODE_ID_MSG);
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new FeedAd(context, adSlot)));
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            if (!hasCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, NO_CODE_ID_MSG);
                return;
            }
            FullScreenVideoAd ad = new FullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** Destroying the ad drops the callbacks it still has pending on the main thread. */
    private abstract static class BaseAd implements MediationBaseManager {
        final Handler handler = new Handler(Looper.getMainLooper());
        private boolean destroyed;

        public MediationBaseManager getMediationManager() {
            return this;
        }

        @Override
        public boolean isReady() {
            return !destroyed;
        }

        @Override
        public MediationAdEcpmInfo getBestEcpm() {
            return ECPM_INFO;
        }

        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            return ECPM_INFO;
        }

        @Override
        public void destroy() {
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static View adView(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        return view;
    }

    private static final class SplashAd extends BaseAd implements CSJSplashAd {
        private final View view;
        private SplashAdListener listener;

        SplashAd(Context context) {
            view = adView(context);
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            container.addView(view);
            // The splash has no skip button and is never clicked, unlike the real SDK's splash;
            // the timer after SPLASH_SHOW_MS is its only close.
            handler.post(() -> {
                if (listener != null) listener.onSplashAdShow(this);
            });
            handler.postDelayed(() -> {
                if (listener != null) listener.onSplashAdClose(this, SPLASH_CLOSE_TIME_OVER);
            }, SPLASH_SHOW_MS);
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }
    }

    /** Showing plays the whole video at once: show, complete, reward, close. */
    private static final class RewardVideoAd extends BaseAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // The activity argument is never used and no video plays; the real SDK plays the video
            // in its own player, and these callbacks come as the user watches.
            handler.post(() -> {
                RewardAdInteractionListener l = listener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                // Fixed values: reward amount 0 and an empty reward name, where the real SDK
                // passes the reward set up for the slot.
                l.onRewardVerify(true, 0, "", 0, "");
                l.onRewardArrived(true, 0, null);
                l.onAdClose();
            });
        }
    }

    /** Showing plays the whole video at once: show, complete, close. */
    private static final class FullScreenVideoAd extends BaseAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            handler.post(() -> {
                FullScreenVideoAdInteractionListener l = listener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            });
        }
    }

    /** Renders at the slot's accepted express size (dp; a height of 0 stays 0). */
    private static final class FeedAd extends BaseAd implements TTFeedAd {
        private final View view;
        private final float width;
        private final float height;
        private MediationExpressRenderListener listener;

        FeedAd(Context context, AdSlot adSlot) {
            view = adView(context);
            width = adSlot.getExpressViewAcceptedWidth();
            height = adSlot.getExpressViewAcceptedHeight();
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            handler.post(() -> {
                MediationExpressRenderListener l = listener;
                if (l == null) return;
                l.onRenderSuccess(view, width, height, true);
                l.onAdShow();
            });
        }
    }
}
