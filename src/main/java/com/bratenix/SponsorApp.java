/*
 * Lombok data pair holding a picture URL and the package name used to build a store link.
 */
package com.bratenix;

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
public class SponsorApp {
    private String picUrl;
    private String packageName;
}
