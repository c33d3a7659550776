// Stand-in for the CSJ ad SDK's TTAdDislike: "showing" the dialog picks the first option at once.
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {

    private DislikeInteractionCallback callback;

    TTAdDislike() {
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        if (callback != null) {
            callback.onSelected(0, "dislike");
        }
    }

    public interface DislikeInteractionCallback {

        void onSelected(int position, String value);

        void onCancel();
    }
}
