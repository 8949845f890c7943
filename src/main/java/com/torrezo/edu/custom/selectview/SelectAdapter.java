package com.torrezo.edu.custom.selectview;

import android.widget.BaseAdapter;

/**
 * CustomSelectView 的数据源:每个 position 的 getView 是一个选项
 */
public abstract class SelectAdapter extends BaseAdapter {
}
