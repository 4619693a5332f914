package io.velvato.ui;

/**
 * Base of the screen contracts: a View, and a Presenter that is given its View.
 */
public interface BaseContract {

    interface View {
    }

    interface Presenter<V> {

        void setView(V view);
    }
}
