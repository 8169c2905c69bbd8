// Stand-in for gotev's recycler-adapter library (not served): the handle an item's holder keeps to
// its adapter.
package net.gotev.recycleradapter;

public interface RecyclerAdapterNotifier {
}
