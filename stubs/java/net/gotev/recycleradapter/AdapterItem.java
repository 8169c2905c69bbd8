// Stand-in for gotev's recycler-adapter library (not served): one item of a RecyclerAdapter. Its
// holder is the class named by the type argument, built through its (View, RecyclerAdapterNotifier)
// constructor.
package net.gotev.recycleradapter;

import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AdapterItem<H extends RecyclerAdapterViewHolder> {

    public abstract int getLayoutId();

    protected abstract void bind(H holder);

    @SuppressWarnings("unchecked")
    H createHolder(View view, RecyclerAdapterNotifier notifier) {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<H> holderClass = (Class<H>) ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            return holderClass.getConstructor(View.class, RecyclerAdapterNotifier.class).newInstance(view, notifier);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }
}
