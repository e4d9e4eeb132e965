/*
 * Carries a set of colour values as plain strings, one per field, for primary and text colours and
 * for the parts of a chooser page. With no declared constructor, the implicit no-argument one
 * leaves every field null until its setter runs. Values are stored and returned as given, and
 * nothing here parses or checks their format, so any string, including an empty one or null, is
 * accepted.
 */
package de.valvidex.unifiedSDK.android.models;

public class Models_UnifiedIdentCustomColors {

    /**
     * These fields are package-private, so code in the same package can set them directly and
     * bypass the setters.
     */
    String  bgPrimaryColor;
    String  chooserPageAnimationProductColor;
    String  chooserPageDescProductColor;
    /**
     * The background and text colours for the preferred product are held in separate fields, so
     * each must be set on its own.
     */
    String  chooserPagePreferedProductBackgroundColor;
    String  chooserPagePreferedProductTextColor;
    String  chooserPageProductDividerColor;
    String  chooserPageTimeProductColor;
    String  chooserPageTitleColor;
    String  chooserPageTitleProductColor;
    /**
     * primaryColor and primaryVariantColor are independent fields, so setting one does not fill in
     * the other.
     */
    String  primaryColor;
    String  primaryVariantColor;
    String  primarytextColor;
    String  secondarytextColor;

    /**
     * Each getter returns the stored string unchanged, or null if its setter was never called, so
     * a caller that needs a colour must handle the unset case itself.
     */
    public String getBgPrimaryColor() {
        return bgPrimaryColor;
    }

    public String getChooserPageAnimationProductColor() {
        return chooserPageAnimationProductColor;
    }

    public String getChooserPageDescProductColor() {
        return chooserPageDescProductColor;
    }

    public String getChooserPagePreferedProductBackgroundColor() {
        return chooserPagePreferedProductBackgroundColor;
    }

    public String getChooserPagePreferedProductTextColor() {
        return chooserPagePreferedProductTextColor;
    }

    public String getChooserPageProductDividerColor() {
        return chooserPageProductDividerColor;
    }

    public String getChooserPageTimeProductColor() {
        return chooserPageTimeProductColor;
    }

    public String getChooserPageTitleColor() {
        return chooserPageTitleColor;
    }

    public String getChooserPageTitleProductColor() {
        return chooserPageTitleProductColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryVariantColor() {
        return primaryVariantColor;
    }

    public String getPrimarytextColor() {
        return primarytextColor;
    }

    public String getSecondarytextColor() {
        return secondarytextColor;
    }


    /**
     * Each setter overwrites one field and affects no other; a later call replaces an earlier
     * value, and passing null returns that colour to its unset state.
     */
    public void setBgPrimaryColor(String bgPrimaryColor) {
        this.bgPrimaryColor = bgPrimaryColor;
    }

    public void setChooserPageAnimationProductColor(String chooserPageAnimationProductColor) {
        this.chooserPageAnimationProductColor = chooserPageAnimationProductColor;
    }

    public void setChooserPageDescProductColor(String chooserPageDescProductColor) {
        this.chooserPageDescProductColor = chooserPageDescProductColor;
    }

    public void setChooserPagePreferedProductBackgroundColor(String chooserPagePreferedProductBackgroundColor) {
        this.chooserPagePreferedProductBackgroundColor = chooserPagePreferedProductBackgroundColor;
    }

    public void setChooserPagePreferedProductTextColor(String chooserPagePreferedProductTextColor) {
        this.chooserPagePreferedProductTextColor = chooserPagePreferedProductTextColor;
    }

    public void setChooserPageProductDividerColor(String chooserPageProductDividerColor) {
        this.chooserPageProductDividerColor = chooserPageProductDividerColor;
    }

    public void setChooserPageTimeProductColor(String chooserPageTimeProductColor) {
        this.chooserPageTimeProductColor = chooserPageTimeProductColor;
    }

    public void setChooserPageTitleColor(String chooserPageTitleColor) {
        this.chooserPageTitleColor = chooserPageTitleColor;
    }

    public void setChooserPageTitleProductColor(String chooserPageTitleProductColor) {
        this.chooserPageTitleProductColor = chooserPageTitleProductColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setPrimaryVariantColor(String primaryVariantColor) {
        this.primaryVariantColor = primaryVariantColor;
    }

    public void setPrimarytextColor(String primarytextColor) {
        this.primarytextColor = primarytextColor;
    }

    /**
     * Like the other setters, this one stores the value as is, and no method here copies or
     * validates the colour set as a whole.
     */
    public void setSecondarytextColor(String secondarytextColor) {
        this.secondarytextColor = secondarytextColor;
    }
}
