package com.garvobex.onesdk.manager.bilibili;

/**
 * What the game shares. shareType 0 shares the text only; otherwise images is a local image path.
 * shareImage holds the image bytes when the game sent a file (shareType 2).
 */
public class ShareObject {
    private String title;
    private String content;
    private String url;
    private String images;
    private int shareType;
    private byte[] shareImage;

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public void setUrl(String url) { this.url = url; }

    public String getImages() { return images; }

    public void setImages(String images) { this.images = images; }

    public int getShareType() { return shareType; }

    public void setShareType(int shareType) { this.shareType = shareType; }

    public void setShareImage(byte[] shareImage) { this.shareImage = shareImage; }
}
