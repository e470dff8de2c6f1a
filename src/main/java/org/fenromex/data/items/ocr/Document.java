package org.fenromex.data.items.ocr;

/**
 * Holds an image string and the side it shows, both fixed at construction.
 */
public class Document {

    private String image;

    private String side;


    public Document(String image, String side) {
        this.image = image;
        this.side = side;
    }
}
