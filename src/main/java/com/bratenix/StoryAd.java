/*
 * Empty serializable value that StoryAdFragment receives through its argument bundle.
 */
package com.bratenix;

import java.io.Serializable;

public class StoryAd implements Serializable {

    public StoryAd(){

    }
}
