package de.valvidex.unifiedSDK.android.models;

/**
 *Sizes of the chooser screen and the help pages in case of UnifiedIdent.
 */
public class Models_UnifiedIdentCustomSizes {
    /**
     * All sizes are held as unparsed strings. Nothing here checks their format or range, so a
     * malformed value passes through unchanged to whoever reads it.
     */
    String chooserPageTitleTextSize;
    String helpPageTitleTextSize;
    String chooserPageProductTitleTextSize;
    String chooserPageProductDescTextSize;
    String chooserPageProductTimeTextSize;
    String chooserPageProductPreferredTextSize;
    /**
     * The two corner-radius fields share the String type with the text sizes, so the compiler does
     * not catch it if they are mixed up.
     */
    String chooserPageProductRadiusCornerSize;
    String chooserPagePreferredProductRadiusCornerSize;


    /**
     * Leaves every size null. Anyone reading a getter must handle null for any value whose setter
     * was never called.
     */
    public Models_UnifiedIdentCustomSizes(){

    }

    /**
     * Constructor of CustomSizes
     * @param chooserPageTitleTextSize text size of the chooser screen
     * @param helpPageTitleTextSize text size of the help pages
     * @param chooserPageProductTitleTextSize text size of the chooser title
     * @param chooserPageProductDescTextSize text size of the chooser description
     * @param chooserPageProductTimeTextSize text size of the chooser time
     * @param chooserPageProductPreferredTextSize text size of the "preferred" field in the chooser
     * @param chooserPageProductRadiusCornerSize radius corner size of the products field in the chooser
     * @param chooserPagePreferredProductRadiusCornerSize radius corner size of the preferred field in the chooser
     */
    public Models_UnifiedIdentCustomSizes(String chooserPageTitleTextSize, String helpPageTitleTextSize,
                                          String chooserPageProductTitleTextSize, String chooserPageProductDescTextSize,
                                          String chooserPageProductTimeTextSize, String chooserPageProductPreferredTextSize,
                                          String chooserPageProductRadiusCornerSize, String chooserPagePreferredProductRadiusCornerSize) {
        // All eight parameters are Strings, so swapping two arguments at a call site compiles
        // without complaint. Callers must follow the parameter order exactly.
        this.chooserPageTitleTextSize = chooserPageTitleTextSize;
        this.helpPageTitleTextSize = helpPageTitleTextSize;
        this.chooserPageProductTitleTextSize = chooserPageProductTitleTextSize;
        this.chooserPageProductDescTextSize = chooserPageProductDescTextSize;
        this.chooserPageProductTimeTextSize = chooserPageProductTimeTextSize;
        this.chooserPageProductPreferredTextSize = chooserPageProductPreferredTextSize;
        this.chooserPageProductRadiusCornerSize = chooserPageProductRadiusCornerSize;
        this.chooserPagePreferredProductRadiusCornerSize = chooserPagePreferredProductRadiusCornerSize;
    }

    /**
     * Each getter returns the stored value as is, including null.
     */
    public String getChooserPagePreferredProductRadiusCornerSize() {
        return chooserPagePreferredProductRadiusCornerSize;
    }

    public String getChooserPageProductDescTextSize() {
        return chooserPageProductDescTextSize;
    }

    public String getChooserPageProductPreferredTextSize() {
        return chooserPageProductPreferredTextSize;
    }

    public String getChooserPageProductRadiusCornerSize() {
        return chooserPageProductRadiusCornerSize;
    }

    public String getChooserPageProductTimeTextSize() {
        return chooserPageProductTimeTextSize;
    }

    public String getChooserPageProductTitleTextSize() {
        return chooserPageProductTitleTextSize;
    }

    public String getChooserPageTitleTextSize() {
        return chooserPageTitleTextSize;
    }

    public String getHelpPageTitleTextSize() {
        return helpPageTitleTextSize;
    }

    public void setChooserPagePreferredProductRadiusCornerSize(String chooserPagePreferredProductRadiusCornerSize) {
        this.chooserPagePreferredProductRadiusCornerSize = chooserPagePreferredProductRadiusCornerSize;
    }

    public void setChooserPageProductDescTextSize(String chooserPageProductDescTextSize) {
        this.chooserPageProductDescTextSize = chooserPageProductDescTextSize;
    }

    public void setChooserPageProductPreferredTextSize(String chooserPageProductPreferredTextSize) {
        this.chooserPageProductPreferredTextSize = chooserPageProductPreferredTextSize;
    }

    public void setChooserPageProductRadiusCornerSize(String chooserPageProductRadiusCornerSize) {
        this.chooserPageProductRadiusCornerSize = chooserPageProductRadiusCornerSize;
    }

    public void setChooserPageProductTimeTextSize(String chooserPageProductTimeTextSize) {
        this.chooserPageProductTimeTextSize = chooserPageProductTimeTextSize;
    }

    public void setChooserPageProductTitleTextSize(String chooserPageProductTitleTextSize) {
        this.chooserPageProductTitleTextSize = chooserPageProductTitleTextSize;
    }

    public void setChooserPageTitleTextSize(String chooserPageTitleTextSize) {
        this.chooserPageTitleTextSize = chooserPageTitleTextSize;
    }

    public void setHelpPageTitleTextSize(String helpPageTitleTextSize) {
        this.helpPageTitleTextSize = helpPageTitleTextSize;
    }
}
