/*
 * Article wraps an article's JSON record and reads its title, body, image source and numeric id
 * from it. Each getter looks up one key through Model.getProperty and returns the value as text. A
 * missing key makes the getter pass the key's error to BriredexApi.Log and throw a plain
 * Exception, which @SneakyThrows lets escape.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class Article extends Model {

    /**
     * Parcel creator that Android uses to rebuild an Article from its parcelled JSON text.
     */
    public static final Parcelable.Creator CREATOR = new ArticleCreator();

    public Article(Parcel in) {
        super(in);
    }

    public Article(JSONObject data) {
        super(data);
    }

    /**
     * Returns articleContent exactly as stored in the JSON, with no trimming or decoding.
     */
    @SneakyThrows
    public String getContent() {
        try {
            return this.getProperty("articleContent").toString();                                           // Return Article Content
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Article Content Error: " + e.getMessage());                                      // Log Generic Exception
            throw new Exception("Could not retrieve Article Content");                                        // Throw Generic Exception
        }
    }

    /**
     * Parses articleId as a decimal int. Text that is not an integer throws NumberFormatException,
     * which this catch does not handle.
     */
    @SneakyThrows
    @Override public int getId() {
        try {
            return Integer.valueOf(this.getProperty("articleId").toString());                                 // Return Article Id
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Article Id Error: " + e.getMessage());                                           // Log Generic Exception
            throw new Exception("Could not retrieve Article Id");                                             // Throw Generic Exception
        }
    }

    /**
     * Returns whatever string is stored under articleImage. A JSON null gives the text "null", not
     * a Java null.
     */
    @SneakyThrows
    public String getImageSrc() {
        try {
            return this.getProperty("articleImage").toString();                                           // Return Article Image
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Article Image Error: " + e.getMessage());                                      // Log Generic Exception
            throw new Exception("Could not retrieve Article Image");                                        // Throw Generic Exception
        }
    }

    /**
     * getTitle reads the articleName key.
     */
    @SneakyThrows
    public String getTitle() {
        try {
            return this.getProperty("articleName").toString();                                           // Return Article Name
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Article Name Error: " + e.getMessage());                                      // Log Generic Exception
            throw new Exception("Could not retrieve Article Name");                                        // Throw Generic Exception
        }
    }

}
