/*
 * Data binding mapper that adds no bindings of its own; a() returns a one-element list holding the
 * androidx base adapters mapper.
 */
package com.albevo.wave_iptv;

import android.util.SparseIntArray;

import j1.a_2;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends a_2 {
  static {
    new SparseIntArray(0);
  }

  @Override
  public final List a() {
    ArrayList list = new ArrayList<>(1);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return list;
  }
}
