/*
 * Callback that passes a list of story elements to its implementer.
 */
package com.bratenix;

import java.util.ArrayList;

public interface FavoritedUserStoriesData {
    void sendData (ArrayList<PopularStoryElement> stories);
}
