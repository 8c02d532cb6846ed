package com.talletia.ai.speak.entity;

/**
 * One music group of the content page. type is the name of the cloud group it belongs to (the
 * grid's header text), descriptions/subdescriptions that group's two description lines; a header
 * row of the grid is a MusicClass with header set and only the group fields filled.
 */
public class MusicClass {
    private String name, image, id, type, descriptions, subdescriptions, section_id;
    private boolean header;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDescriptions() { return descriptions; }
    public void setDescriptions(String descriptions) { this.descriptions = descriptions; }
    public String getSubdescriptions() { return subdescriptions; }
    public void setSubdescriptions(String subdescriptions) { this.subdescriptions = subdescriptions; }
    public void setSection_id(String section_id) { this.section_id = section_id; }
    public boolean isHeader() { return header; }
    public void setHeader(boolean header) { this.header = header; }
}
