/*
 * Moves one message between three forms: the hub's JSON, filled by Gson through the @Expose
 * fields; a message row, read by the Cursor constructor; and ContentValues for insert or update.
 * Per-language texts are kept in five fields each, and the constructor and getContentValues map
 * them to columns through LANGS by index. Tag and unique id lists are stored as JSON text in one
 * column each. The local row id and seenOn are not @Expose, so Gson never reads or writes them and
 * they live only in the database.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.db.HubDescriptor;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One Discover message of the user: a row of table message and an element of the hub's message
 * list. Types 5 (tutorial) and 9 (ad slot) are local placeholders that are never stored.
 */
public class HubUserMessage {

    private static final Gson GSON = new Gson();
    /**
     * The order matters: index 0 must stay "en" because localized falls back to values[0], and the
     * arrays built in the constructor and in getContentValues are filled in this same order.
     */
    private static final String[] LANGS = {"en", "de", "fr", "it", "es"};

    /**
     * The local _id; 0 means the message has no row yet, and getContentUri then returns null.
     */
    private long id;

    @Expose private Long messageId;
    @Expose private Integer type;
    @Expose private Integer triggerId;
    @Expose private String title_en, title_de, title_fr, title_it, title_es;
    @Expose private String subTitle_en, subTitle_de, subTitle_fr, subTitle_it, subTitle_es;
    @Expose private String text_en, text_de, text_fr, text_it, text_es;
    @Expose private String url;
    @Expose private String bgImageUrl;
    @Expose private List<Long> tagIds;
    @Expose private List<Long> uniqueIds;
    @Expose private Boolean liked;
    @Expose private Boolean opened;
    @Expose private Date openedOn;
    @Expose private Boolean deleted;
    private Date seenOn;

    public HubUserMessage() {
    }

    public HubUserMessage(int type) {
        this.type = type;
    }

    public HubUserMessage(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        messageId = c.getLong(c.getColumnIndex("message_id"));
        type = c.getInt(c.getColumnIndex("type"));
        // trigger_id is checked for NULL first because getInt would read a NULL as 0.
        triggerId = c.isNull(c.getColumnIndex("trigger_id")) ? null : c.getInt(c.getColumnIndex("trigger_id"));
        String[] titles = new String[5], subTitles = new String[5], texts = new String[5];
        for (int i = 0; i < LANGS.length; i++) {
            titles[i] = c.getString(c.getColumnIndex("title_" + LANGS[i]));
            subTitles[i] = c.getString(c.getColumnIndex("sub_title_" + LANGS[i]));
            texts[i] = c.getString(c.getColumnIndex("text_" + LANGS[i]));
        }
        title_en = titles[0]; title_de = titles[1]; title_fr = titles[2]; title_it = titles[3]; title_es = titles[4];
        subTitle_en = subTitles[0]; subTitle_de = subTitles[1]; subTitle_fr = subTitles[2]; subTitle_it = subTitles[3]; subTitle_es = subTitles[4];
        text_en = texts[0]; text_de = texts[1]; text_fr = texts[2]; text_it = texts[3]; text_es = texts[4];
        url = c.getString(c.getColumnIndex("url"));
        bgImageUrl = c.getString(c.getColumnIndex("bg_image_url"));
        // The column holds a JSON array such as "[3,7]", which becomes the list [3, 7]; a NULL
        // column gives a null list.
        tagIds = readIds(c.getString(c.getColumnIndex("tag_ids")));
        uniqueIds = readIds(c.getString(c.getColumnIndex("unique_ids")));
        // Only the stored value 1 counts as true.
        liked = c.getInt(c.getColumnIndex("liked")) == 1;
        opened = c.getInt(c.getColumnIndex("opened")) == 1;
        openedOn = readDate(c, "opened_on");
        seenOn = readDate(c, "seen_on");
        deleted = c.getInt(c.getColumnIndex("deleted")) == 1;
    }

    private static List<Long> readIds(String json) {
        return json == null ? null : GSON.<List<Long>>fromJson(json, new TypeToken<List<Long>>() {}.getType());
    }

    private static Date readDate(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        // A NULL column gives null; otherwise the value is epoch milliseconds.
        return c.isNull(idx) ? null : new Date(c.getLong(idx));
    }

    /**
     * modifyDate is always now; on insert createDate is now and syncDate 0 unless setSyncDate.
     */
    public ContentValues getContentValues(boolean forUpdate, boolean setSyncDate) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        // user_id is always written as 0.
        cv.put("user_id", 0);
        cv.put("message_id", messageId);
        cv.put("type", type);
        cv.put("trigger_id", triggerId);
        String[] titles = {title_en, title_de, title_fr, title_it, title_es};
        String[] subTitles = {subTitle_en, subTitle_de, subTitle_fr, subTitle_it, subTitle_es};
        String[] texts = {text_en, text_de, text_fr, text_it, text_es};
        for (int i = 0; i < LANGS.length; i++) {
            cv.put("title_" + LANGS[i], titles[i]);
            cv.put("sub_title_" + LANGS[i], subTitles[i]);
            cv.put("text_" + LANGS[i], texts[i]);
        }
        cv.put("url", url);
        cv.put("bg_image_url", bgImageUrl);
        // The lists go back to JSON text in the format readIds parses.
        cv.put("tag_ids", tagIds == null ? null : GSON.toJson(tagIds));
        cv.put("unique_ids", uniqueIds == null ? null : GSON.toJson(uniqueIds));
        // The getters turn a null flag into false, so every flag column gets 0 or 1.
        cv.put("liked", getLiked() ? 1 : 0);
        cv.put("opened", getOpened() ? 1 : 0);
        cv.put("opened_on", openedOn == null ? null : openedOn.getTime());
        cv.put("seen_on", seenOn == null ? null : seenOn.getTime());
        cv.put("deleted", getDeleted() ? 1 : 0);
        cv.put("modifyDate", now);
        // On an update, createDate and syncDate are left out of the values, so the row keeps the
        // ones it has.
        if (!forUpdate) {
            cv.put("createDate", now);
            cv.put("syncDate", 0);
        }
        // Runs after the insert branch, so an insert with setSyncDate true stores syncDate = now,
        // not 0, because the later put replaces the earlier one.
        if (setSyncDate) {
            cv.put("syncDate", now);
        }
        return cv;
    }

    public Uri getContentUri() {
        return id > 0 ? HubDescriptor.Message.getContentUriForId(id) : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public Long getMessageId() {
        return messageId;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public List<Long> getTagIds() {
        return tagIds;
    }

    public List<Long> getUniqueIds() {
        return uniqueIds;
    }

    public String getTitle() {
        return localized(title_en, title_de, title_fr, title_it, title_es);
    }

    public String getSubTitle() {
        return localized(subTitle_en, subTitle_de, subTitle_fr, subTitle_it, subTitle_es);
    }

    /** The value in the current UI language (order of LANGS), or the English one. */
    private static String localized(String... values) {
        // Worked cases: for "de", i is 1 and the German value is used when present; for "en", i is
        // 0 and values[0] is used directly; a language not in LANGS gives -1 and also values[0].
        int i = Arrays.asList(LANGS).indexOf(DeviceHelper.getCurrentLanguage().getUiLang());
        return i > 0 && values[i] != null ? values[i] : values[0];
    }

    public String getUrl() {
        return url;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public Integer getTriggerId() {
        return triggerId;
    }

    public boolean isSeen() {
        return seenOn != null;
    }

    public void setSeenOn(Date seenOn) {
        this.seenOn = seenOn;
    }

    public Boolean getOpened() {
        return opened != null && opened;
    }

    public void setOpenedOn(Date openedOn) {
        this.openedOn = openedOn;
        // Opened follows the date, so passing null also clears the opened flag.
        this.opened = openedOn != null;
    }

    public Date getOpenedOn() {
        return openedOn;
    }

    public Boolean getLiked() {
        return liked != null && liked;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDeleted() {
        return deleted != null && deleted;
    }
}
