// Stand-in for the GroMore ad SDK's mediation request options (MediationAdSlot), not the real SDK.
package com.bytedance.sdk.openadsdk.mediation.ad;

/** Mediation options of a request; the stand-in takes them and does not use them. */
public final class MediationAdSlot {

    private MediationAdSlot() {
    }

    public static final class Builder {
        public Builder setSplashShakeButton(boolean enabled) {
            return this;
        }

        public Builder setSplashPreLoad(boolean enabled) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
