/*
 * Lists Parameter items as single text rows, each showing the parameter's text.
 */
package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Parameter;

/**
 * Extends the raw ArrayViewAdapter, so item and holder arrive as Object and are cast here.
 */
public final class ParameterAdapter extends ArrayViewAdapter {

    public ParameterAdapter(Context context, List<Parameter> list) {
        super(context, R.layout.list_item_tesitem, list);
    }

    @Override
    protected final void bindItem(Object item, Object holder) {
        Parameter parameter = ( Parameter ) item;
        ParameterHolder parameterHolder = ( ParameterHolder ) holder;

        parameterHolder.label.setText(parameter.getText());
    }

    @Override
    protected final Object createHolder(View view) {
        ParameterHolder parameterHolder = new ParameterHolder();

        // The holder keeps only this lookup, made once per inflated row and reused when the row is
        // recycled.
        parameterHolder.label = ( TextView ) view.findViewById(R.id.text);

        return parameterHolder;
    }

    public final class ParameterHolder {
        TextView label;
    }

}
