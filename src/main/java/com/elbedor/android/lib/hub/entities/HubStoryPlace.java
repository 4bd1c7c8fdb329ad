/*
 * Holds one story place as German and English texts plus an image URL and unique id, which are the
 * fields carrying Gson's @Expose mark, and a Place attached afterwards through setPlace. Each
 * localized getter returns the German field when the given language's UI language equals DE's
 * language ignoring case, and the English field for any other language.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.common.Language;
import com.elbedor.android.lib.poi.entities.Place;

public class HubStoryPlace {
	@Expose
    private Long uniqueId;
	@Expose
	private String title_de;
	@Expose
	private String title_en;
	@Expose
	private String category_de;
	@Expose
	private String category_en;
	@Expose
    private String travelTip_de;
	@Expose
    private String travelTip_en;
	@Expose
    private String description_de;
	@Expose
    private String description_en;
	@Expose
    private String imageUrl;

    private Place place;
	
	
	public Long getUniqueId() {
        return uniqueId;
    }
	public String getImageUrl(){
	    return imageUrl;
	}

	public void setPlace(Place place) {
        this.place = place;
    }
	
	public Place getPlace() {
        return place;
    }
	
	/**
	 * The language must not be null, since getUiLang is called on it; a UI language of "fr" falls
	 * into the else branch just like "en" and yields title_en.
	 */
	public String getTitle(Language language) {
		if (language.getUiLang().equalsIgnoreCase(Language.DE.getLang())) {
			return title_de;
		}
		else {
			return title_en;
		}
	}
	
	public String getCategory(Language language) {
		if (language.getUiLang().equalsIgnoreCase(Language.DE.getLang())) {
			return category_de;
		}
		else {
			return category_en;
		}
	}
	public String getTravelTip(Language language) {
		if (language.getUiLang().equalsIgnoreCase(Language.DE.getLang())) {
			return travelTip_de;
		}
		else {
			return travelTip_en;
		}
	}
	public String getDescription(Language language) {
		if (language.getUiLang().equalsIgnoreCase(Language.DE.getLang())) {
			return description_de;
		}
		else {
			return description_en;
		}
	}
	
}
