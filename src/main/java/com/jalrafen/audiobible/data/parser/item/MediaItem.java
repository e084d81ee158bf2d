package com.jalrafen.audiobible.data.parser.item;

import java.io.Serializable;

/**
 * A media item handed to the television players in an Intent extra.
 */
public class MediaItem implements Serializable {

    public String name;
    public String summary;
    public String url;
    public String subtitleFileUrl;
}
