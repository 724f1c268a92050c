// Stand-in for the GroMore ad SDK's ad request (AdSlot), not the real SDK.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/** One ad request: the code id picks the slot; an empty code id makes the load fail. */
public final class AdSlot {
    private final String codeId;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    /** Width in dp that the caller accepts for an express (rendered) ad. */
    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    /** Height in dp that the caller accepts for an express ad; 0 leaves it open. */
    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    /** Image sizes, orientation, ad count and the mediation slot are taken and not used. */
    public static final class Builder {
        private String codeId;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            expressViewAcceptedWidth = widthDp;
            expressViewAcceptedHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
