package com.dralavik.drd.utils;

import com.dralavik.drd.ui.helper.viewmodel.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericsUtils {

    /**
     * @param clazz Class whose generic superclass declares the view model type
     * @return The BaseViewModel type argument, or null if none is found
     */
    public static <T> Class<T> getViewModelClass(Class clazz) {
        Class<T> viewModelClass = null;
        // This cast requires the direct superclass of clazz to be parameterized. Only plain Class
        // arguments are tested, and the last matching one wins.
        Type[] genericTypes = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments();
        for (Type t: genericTypes) {
            try {
                if (t instanceof Class && BaseViewModel.class.isAssignableFrom((Class<?>)t))
                    viewModelClass = (Class<T>) t;
            } catch (Throwable e) {
            }
        }
        return viewModelClass;
    }
}
