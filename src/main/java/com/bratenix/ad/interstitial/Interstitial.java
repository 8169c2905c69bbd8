/*
 * Holds the data for one house ad: a title and an image for each of two languages, a logo, the
 * advertised package name and an enabled flag. It is Serializable so that a whole instance can
 * travel as an Intent extra. It can be filled either through the full constructor or through the
 * no-argument constructor followed by the setters.
 */
package com.bratenix.ad.interstitial;

import java.io.Serializable;

public class Interstitial implements Serializable {
    /**
     * Stored and reported by isEnabled and toString, but nothing in this class acts on it.
     */
    private boolean enabled;
    /**
     * The image and title fields are read in pairs by the ad screen: the _tr pair for a Turkish
     * device language and the _en pair for any other.
     */
    private String image_en;
    private String image_tr;
    /**
     * Image reference loaded into the ad's logo view for every language.
     */
    private String logo;
    private String packageName;
    private String title_en;
    private String title_tr;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setImage_en(String image_en) {
        this.image_en = image_en;
    }

    public void setImage_tr(String image_tr) {
        this.image_tr = image_tr;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_tr(String title_tr) {
        this.title_tr = title_tr;
    }

    public Interstitial(boolean enabled, String image_en, String image_tr, String logo, String packageName, String title_en, String title_tr) {
        this.enabled = enabled;
        this.image_en = image_en;
        this.image_tr = image_tr;
        this.logo = logo;
        this.packageName = packageName;
        this.title_en = title_en;
        this.title_tr = title_tr;
    }

    /**
     * Leaves enabled false and every string null until the setters are called.
     */
    public Interstitial() {
    }

    @Override
    public String toString() {
        // Reads through the getters, so unset fields print as "null".
        return "Interstitial(enabled=" + this.isEnabled() + ", image_en=" + this.getImage_en() + ", image_tr=" + this.getImage_tr() + ", logo=" + this.getLogo() + ", packageName=" + this.getPackageName() + ", title_en=" + this.getTitle_en() + ", title_tr=" + this.getTitle_tr() + ")";
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getImage_en() {
        return this.image_en;
    }

    public String getImage_tr() {
        return this.image_tr;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getTitle_en() {
        return this.title_en;
    }

    public String getTitle_tr() {
        return this.title_tr;
    }
}
