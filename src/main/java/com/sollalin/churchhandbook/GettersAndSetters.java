/*
 * A plain holder that screens fill through setters and adapters read field by field; no setter
 * checks or converts its value.
 */
package com.sollalin.churchhandbook;

/**
 * One row of any list in the app (hymns, stanzas, services, comments, notes, survey options).
 * Adapters and screens read the fields directly.
 */
public class GettersAndSetters {

	/**
	 * bindType selects the kind of row: in Canticles 0 is a heading and 1 an entry. visibility
	 * takes View constants such as View.GONE.
	 */
	int bindType, image, like, visibility;
	/**
	 * Only text has a default, the empty string, so it can be read before it is set; every other
	 * String starts null.
	 */
	String text = "", title, heading, hymnNumber, totalLikes, stanzaNumber, denomination, broadcast,
			jsonString, name, server_id, description, type, date;
	boolean bookmarked, delete, selected;
	/**
	 * Holds a local table row id, as NoteFragment sets from the id column; it stays 0 for rows not
	 * read from a table.
	 */
	long id;

	public GettersAndSetters() {
	}

	public void setBindType(int bindType) { this.bindType = bindType; }
	public void setText(String text) { this.text = text; }
	public void setTitle(String title) { this.title = title; }
	public void setHeading(String heading) { this.heading = heading; }
	public void setHymnNumber(String hymnNumber) { this.hymnNumber = hymnNumber; }
	public void setImage(int image) { this.image = image; }
	public void setLike(int like) { this.like = like; }
	public void setTotalLikes(String totalLikes) { this.totalLikes = totalLikes; }
	public void setStanzaNumber(String stanzaNumber) { this.stanzaNumber = stanzaNumber; }
	public void setDenomination(String denomination) { this.denomination = denomination; }
	public void setVisibility(int visibility) { this.visibility = visibility; }
	public void setBroadcast(String broadcast) { this.broadcast = broadcast; }
	public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }
	public void setDelete(boolean delete) { this.delete = delete; }
	public void setId(long id) { this.id = id; }
	public void setJsonString(String jsonString) { this.jsonString = jsonString; }
	public void setName(String name) { this.name = name; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public void setServer_id(String server_id) { this.server_id = server_id; }
	public void setDescription(String description) { this.description = description; }
	public void setType(String type) { this.type = type; }
	public void setDate(String date) { this.date = date; }
}
