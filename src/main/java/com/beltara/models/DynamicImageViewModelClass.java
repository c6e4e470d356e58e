/*
 * Plain holder that pairs a question and a session with the view showing its image and the file's
 * URL, all kept as given through getters and setters.
 */
package com.beltara.models;

import android.widget.ImageView;

/**
 * Ties an image question to its preview view and the picked or captured file.
 */
public class DynamicImageViewModelClass {
    /**
     * Holds a live view reference, so an instance belongs to the screen that created the view.
     */
    private ImageView imageView;
    private String questionId, sessionId, mediaUrl;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
