// Stand-in for the toro video-list library (not served): maps an adapter position to the key under
// which a player's state is cached, and back.
package im.ene.toro;

public interface CacheManager {
    Object getKeyForOrder(int order);

    Integer getOrderForKey(Object key);
}
