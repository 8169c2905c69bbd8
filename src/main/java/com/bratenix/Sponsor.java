/*
 * Serializable record of one sponsored entry. Lombok generates its getters, setters, toString and
 * both constructors, so accessors follow the field names, such as getThumb_url.
 */
package com.bratenix;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
class Sponsor implements Serializable{

    private boolean profile;
    private String pic_url;
    private String pk;
    private String shortCode;
    private String thumb_url;
    private String username;

}
