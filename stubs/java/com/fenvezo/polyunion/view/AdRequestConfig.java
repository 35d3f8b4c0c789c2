/*
 * Stand-in for the fenvezo ad SDK's ad request settings (com.fenvezo.polyunion), which no registry here serves.
 * Holds only what the app sets; the stand-in ad is a plain placeholder whatever it asks.
 */
package com.fenvezo.polyunion.view;

public class AdRequestConfig {
    final int adSize;
    final String slotId;
    final int widthPX;
    final int heightPX;

    private AdRequestConfig(Builder b) {
        adSize = b.adSize;
        slotId = b.slotId;
        widthPX = b.widthPX;
        heightPX = b.heightPX;
    }

    public static class Builder {
        private int adSize;
        private String slotId;
        private int widthPX;
        private int heightPX;

        public Builder AdSize(int adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder widthPX(int widthPX) {
            this.widthPX = widthPX;
            return this;
        }

        public Builder heightPX(int heightPX) {
            this.heightPX = heightPX;
            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(this);
        }
    }
}
