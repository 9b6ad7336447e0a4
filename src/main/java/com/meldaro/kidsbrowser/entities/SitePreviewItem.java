/*
 * A saved site preview that ORMLite stores as one row, with a generated integer id, a title, an
 * image file name, a section id and a URL. Lists show it under the SITE_PREVIEW type. The
 * column-name constants also serve as the field names for DBHelper's field-based queries, for
 * example BrowserFragment's lookup by URL. It is Serializable, with a fixed serialVersionUID.
 */
package com.meldaro.kidsbrowser.entities;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class SitePreviewItem implements TypedItem, Serializable {

    /**
     * Column names shared by the annotations below and by queries such as getItemsByField.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String IMAGE_FILE_NAME = "image_file_name";
    public static final String SECTION_ID = "section_id";
    public static final String URL = "url";

    private static final long serialVersionUID = -3179849377950004413L;

    /**
     * The id is null until the row is inserted, and DBHelper.createOrUpdate treats a null id as a
     * new row.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    public Integer id;
    @DatabaseField(columnName = TITLE)
    public String mTitle;
    @DatabaseField(columnName = IMAGE_FILE_NAME)
    public String mImageFileName;
    @DatabaseField(columnName = SECTION_ID)
    public Integer sectionId;
    @DatabaseField(columnName = URL)
    public String mUrl;

    public SitePreviewItem(String title) {
        mTitle = title;
    }

    //for ORMLite
    public SitePreviewItem() {

    }

    @Override
    public int getType() {
        return SITE_PREVIEW;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setImageFileName(String imageFileName) {
        mImageFileName = imageFileName;
    }

    public String getImageFileName() {
        return mImageFileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
