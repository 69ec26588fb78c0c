/*
 * Bottom sheet that lets the user pick one of four fixed reasons, or type their own under the last
 * one, and hands the choice to a listener. The constructor fills the list, and onCreate builds the
 * views, the highlighting adapter and three click handlers. Those handlers share currentType,
 * which switches between list mode and text mode. Row taps move the highlight and open or close
 * the input box. Cancel first leaves text mode and only a later Cancel closes the sheet, while OK
 * checks any typed text, dismisses and passes the chosen entity on.
 */
package com.syterio.android.order.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.syterio.android.business.controls.dialog.CommBottomDialog;
import com.syterio.android.business.controls.dialog.ConfirmDialog;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.ItemDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.business.network.model.ModelDialog;
import com.syterio.android.order.R;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

public class ReviewDialog extends Dialog {

    private CommonAdapter adapter;
    private RecyclerView recycler;
    private Context context;
    private ArrayList<ModelDialog> entities;
    /**
     * Gets the chosen entity on OK; when it is null, OK does nothing at all, not even dismiss.
     */
    private OnItemClickListener onSelectListener;
    private boolean isHasCancel = true;
    private int defChoicePosition;
    /**
     * Runs only when Cancel really closes the dialog, after dismiss(); leaving text mode does not
     * call it.
     */
    private View.OnClickListener cancelListener;
    private long lastClickPosition = -1;
    TextView tvTitle;
    EditText edtContent;
    /**
     * 0 for list mode, 1 while the free-text box under row 3 is open; the row, Cancel and OK
     * handlers all read it.
     */
    int currentType = 0;

    public interface OnItemClickListener<T extends CommBottomDialog.ModelDialog> {

        public void onItemClick(T entity);
    }

    /**
     * Loads the four fixed reasons with ids 1 to 4, so list index 3 holds id 4, the row that opens
     * the text box. OK can change that row's text later.
     */
    public ReviewDialog(Context context, OnItemClickListener onSelectListener) {
        super(context, R.style.GREVIEWBottomDialog);
        this.context = context;
        this.onSelectListener = onSelectListener;
        entities = new ArrayList<ModelDialog>();
        entities.add(new ModelDialog(1, "不符合公司用餐条件"));
        entities.add(new ModelDialog(2, "今日无加班餐"));
        entities.add(new ModelDialog(3, "无加班餐权限"));
        entities.add(new ModelDialog(4, "其他"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.order_dialog_review);
        this.setCanceledOnTouchOutside(true);
        tvTitle = findViewById(R.id.tvTitle);
        edtContent = findViewById(R.id.edtContent);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));

        // Bolds and recolors only the row whose position equals the adapter's click position and
        // resets every other row, so a recycled row drops a stale highlight.
        adapter = new CommonAdapter<ModelDialog>(context, R.layout.item_comm_bottom, entities) {
            @Override
            protected void convert(ViewHolder holder, ModelDialog entity, int position) {
                holder.setText(R.id.txt, entity.getTxt());
                final TextView view = holder.getView(R.id.txt);
                if (getClickItemPosition() == position) {
                    view.setTextColor(SkinCompatResources.getColor(ReviewDialog.this.context, R.color.color_common_title));
                    view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    view.setTextColor(SkinCompatResources.getColor(ReviewDialog.this.context, R.color.color_black));
                    view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        };

        // Sets the starting highlight before the adapter is attached. With the field's default of
        // 0, row 0 is highlighted, and OK returns it if no row is tapped.
        if (defChoicePosition != -1)
            adapter.setClickItemPosition(defChoicePosition);
        recycler.setAdapter(adapter);

        ItemDecoration.Builder builder = new ItemDecoration.Builder()
                .setColor(getContext().getResources().getColor(R.color.color_line))
                .setDividerHeight(1)
                .setPositions(new long[]{0});
        recycler.addItemDecoration(new ItemDecoration(builder));

        adapter.setOnItemClickListener(new com.syterio.android.business.controls.recycler.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // Row 3 switches to text mode: currentType 1 makes Cancel and OK treat the input
                // box specially.
                // Row 3 tapped again while its box is open leaves the box and keyboard open.
                if (position == 3 && currentType != 1) {
                    currentType = 1;
                    KeyboardUtils.toggleSoftInput();
                    edtContent.setVisibility(View.VISIBLE);
                    edtContent.requestFocus();
                } else if (position != 3 && currentType == 1) {
                    // Any other row leaves text mode, so OK returns that row as it is.
                    KeyboardUtils.hideSoftInput(edtContent);
                    edtContent.setVisibility(View.GONE);
                    currentType = 0;
                }
                // Redraws all rows so convert reads the click position again and moves the bold
                // highlight.
                adapter.notifyDataSetChanged();

            }
        });

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In text mode Cancel only toggles the keyboard, hides the box and goes back to
                // list mode, leaving the sheet open.
                if (currentType == 1) {
                    KeyboardUtils.toggleSoftInput();
                    edtContent.setVisibility(View.GONE);
                    currentType = 0;
                } else {
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                }

            }
        });

        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSelectListener != null) {

                    // Empty or whitespace-only text shows a prompt and returns early, keeping the
                    // sheet and text mode open so the user can type again.
                    if (currentType == 1) {
                        String content = String.valueOf(edtContent.getText());
                        if(StringUtils.isTrimEmpty(content)){
                            ConfirmDialog.show(context,"请输入原因");
                            return;
                        }
                        // Only accepted text replaces row 3's label.
                        entities.get(3).txt=content;
                    }
                    // The adapter's click position, not currentType, picks the entity, cast to int
                    // for the list index; for example, position 3 returns the entity whose text
                    // was just replaced.
                    long clickPosition = adapter.getClickItemPosition();
                    lastClickPosition = clickPosition;
                    dismiss();
                    onSelectListener.onItemClick(entities.get((int) clickPosition));
                }
            }
        });
    }

    /**
     * Must run after onCreate, which builds recycler and adapter. Five or more rows cap the list
     * at 280dp, and fewer give 56dp per row, so the four reasons give 224dp.
     */
    public void setHeight() {
        ViewGroup.LayoutParams layoutParams = recycler.getLayoutParams();
        if (adapter.getItemCount() >= 5) {
            layoutParams.height = SizeUtils.dp2px(280);
        } else {
            layoutParams.height = SizeUtils.dp2px(adapter.getItemCount() * 56);
        }
    }


    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void show() {
        // super.show() comes first, which runs onCreate on the first show; only then is the window
        // set to resize for the keyboard and widened to the display width.
        super.show();
        Window dialogWindow = this.getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置可以显示软键盘

        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为全屏
        dialogWindow.setAttributes(p);
    }
}
