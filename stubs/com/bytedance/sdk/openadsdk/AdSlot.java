// Stand-in for the ad SDK's request description: code id, accepted size, ad count.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String codeId = "";
    private int width;
    private int height;
    private int adCount = 1;
    private MediationAdSlot mediation;

    public String getCodeId() {
        return codeId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isMuted() {
        return mediation != null && mediation.isMuted();
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediation) {
            slot.mediation = mediation;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        /**
         * build() returns the builder's own slot, so later setters still change it; the public SDK
         * copies fields into a new AdSlot.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
