/*
 * Shows the caller's money types in a list inside a centred dialog, with an extra "全部" entry
 * placed first. The constructor inserts that entry into the caller's list, and dismiss removes it
 * again. Picking a row passes the adapter's reported string to the OnSelectListener and then
 * closes the dialog.
 */
package com.telterix.CheersApp.models.myaccount.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.myaccount.network.respmodel.RespMoneyTypeDataModel;
import com.telterix.CheersApp.models.myaccount.ui.adapter.MoneyTypeAdapter;

import java.util.List;

/**
 * 收支类型筛选的自定义AlertDialog
 *
 */
public class CashTypeDialog extends AlertDialog {

    private Context context;

    private ListView listView;

    private OnSelectListener listener;

    private List<RespMoneyTypeDataModel> cashTypes;

    /**
     * Kept as a field so that dismiss removes this exact instance from the list. Its id is set to
     * an empty string.
     */
    private final RespMoneyTypeDataModel allOption;

    public CashTypeDialog(Context context, List<RespMoneyTypeDataModel> cashTypes) {
        super(context);
        this.context = context;
        this.cashTypes = cashTypes;
        allOption = new RespMoneyTypeDataModel();
        allOption.setDictId("");
        allOption.setDictName("全部");
        // The list is the caller's own object, not a copy, so the caller sees this extra first
        // entry until the dialog is dismissed.
        this.cashTypes.add(0, allOption);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //使弹出框自适应内容，居中显示
        getWindow().setGravity(Gravity.CENTER);
        listView = (ListView)findViewById(R.id.lv_cash_dialog);

        MoneyTypeAdapter adapter = new MoneyTypeAdapter(context, cashTypes);
        adapter.setOnMoneyTypeSelectedListener(new MoneyTypeAdapter.OnMoneyTypeSelectedListener() {
            @Override
            public void onMoneyTypeSelected(String moneyType) {
                // setOnSelectListener must be called before the user can pick a row, because the
                // listener is used here without a check.
                listener.onSelect(moneyType);
                dismiss();  // 关闭dialog
            }
        });
        listView.setAdapter(adapter);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelect(String moneyTypeId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the entry undoes the insert made in the constructor, so the caller's list ends up
        // with only its own entries; a later dismiss finds nothing to remove.
        cashTypes.remove(allOption);
    }
}
