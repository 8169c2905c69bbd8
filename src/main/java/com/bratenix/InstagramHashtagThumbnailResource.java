/*
 * Bean for a thumbnail's src and configured size, with Lombok-generated accessors and toString.
 */
package com.bratenix;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InstagramHashtagThumbnailResource {
    private String src;
    private int config_width,config_height;
}
