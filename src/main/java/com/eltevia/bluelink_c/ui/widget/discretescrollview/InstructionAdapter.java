/*
 * Binds a list of Instruction commands to RecyclerView button items. It scales the selected item
 * up and sets elevations so that item sits above the neighbours it overlaps. Each item is enabled
 * only when checkPolicy allows its action id under the virtual-key Policy. Hold-down commands
 * react to long presses, which mark the item selected, play a frame animation and report the
 * position to OnItemClickListener after 600 ms. Other commands report at once on a short click and
 * are then marked selected. setItemSize must be called before items are bound; outside Uvo mode,
 * setAnimationDrawable must be called before a hold-down press.
 */
package com.eltevia.bluelink_c.ui.widget.discretescrollview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obteria.keystoneapi.models.Policy;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class InstructionAdapter extends RecyclerView.Adapter<InstructionAdapter.ViewHolder>  {

    /**
     * Duration of each animation frame in milliseconds.
     */
    private static final int ANIMATION_INTERVAL = 40;

    private OnItemClickListener onItemClickListener;
    /**
     * -1 means nothing is selected, so no bound position matches it.
     */
    private int selectedPosition = -1; //선택된 원격 아이콘 위치값
    /**
     * Every holder that has been bound, kept so setClickedState can restyle rows on screen without
     * a rebind; entries are only ever added.
     */
    private List<ViewHolder> holderViewList = new ArrayList<>();
    private List<Instruction> data; //원격 버튼 데이터
    private boolean isBleState; //블루투스 연결상태
    /**
     * Indexed by adapter position; a higher value draws on top where items overlap.
     */
    private List<Float> elevationList; //버튼 elevation 컨트롤을 위한 리스트
    private Policy virtualKeyPolicy;
    private int itemSize; //아이템 가로 넓이
    private AnimationDrawable animationDrawable; //애니메이션

    public InstructionAdapter(@NonNull Context context, @NonNull List<Instruction> data, boolean isBleState) {
        this.data = data;
        this.isBleState = isBleState;

        //엘레베이션 리스트 초기화
        elevationList = new ArrayList<>();
        // Fills in descending values from the item count down to 0, so the list has one more entry
        // than there are items; e.g. 3 items give [3, 2, 1, 0]. It is built once, from the item
        // count at construction.
        for(int i=getItemCount(); i>=0; i--) {
            elevationList.add((float) i);
        }

        Logger.v("elevationList", "elevationList.size()=" + elevationList.size());
    }

    /**
     * Expects a non-null policy, since its permissions are read at once; leaving the field null is
     * what checkPolicy takes as no restriction.
     */
    public void setVirtualKeyPolicy(Policy policy)
    {
        this.virtualKeyPolicy = policy;

        //제한 정책 로그 출력
        for(int i=0; i<policy.permissions.length; i++)
        {
            Logger.v(InstructionAdapter.class.getSimpleName(), "actionId=" + policy.permissions[i].action);
        }
    }

    /**
     * 기능 제한체크
     * @param actionId
     */
    private boolean checkPolicy(final int actionId)
    {
        Logger.v(InstructionAdapter.class.getSimpleName(), "checkPolicy() actionId=" + String.valueOf(actionId));

        //CCSP 차량 소유자는 제한 없음
        if(BluelinkApp.isCCSP() && BluelinkApp.getSelectedCarInfo().isOwner) {
            return true;
        }

        //정책이 없으면 모든 버튼 제공
        if(virtualKeyPolicy == null) {
            return true;
        }

        boolean flag = false;
        int id = actionId;
        if(id == 10000) id = 5; //시동 OFF 버튼 Action Id 10000으로 코딩하였으므로, ON버튼 조건으로 Return.

        // With a policy set, an id is enabled only if some permission's action position equals it.
        // An empty permissions array disables every button, and an id of -1 matches only a -1
        // position. ENGINE_STOP is enabled exactly when ENGINE_START is.
        for(int i=0; i<virtualKeyPolicy.permissions.length; i++)
        {
            if(id == virtualKeyPolicy.permissions[i].action.position)
            {
                flag = true;
                break;
            }
        }
        return flag;
    }


    //버튼 아웃라인 크기 설정
    public void setItemSize(int size) {
        itemSize = size;
    }

    //클릭 리스너 설정
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    //클릭 리스너 콜백메서드
    private void doItemClick(final int clickPosition)
    {
        Logger.i("Bluelink_Perform", "doItemClick()");

        if (this.onItemClickListener != null) {
            this.onItemClickListener.onInstructionSelect(clickPosition);
        }
    }

    //블루투스 연결 상태 설정
    public void setBLEState(boolean state) {
        this.isBleState = state;
    }

    //버튼 기본 레이아웃 설정
    private void setBasicParam(@NonNull ViewHolder holder , final int itemPosition, final int buttonSize) {
        //버튼 아웃라인 렌더링
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // Centers the button vertically in the item; e.g. itemSize 200 gives buttonSize 174 (200 ×
        // 0.87) and margins of 13.
        int margin = (itemSize - buttonSize) / 2;
        p2.topMargin = margin;
        p2.bottomMargin = margin;
        holder.holderCardView.setLayoutParams(p2);


        //버튼 영역 (클릭 가능한 영역) 레이아웃 조정
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(buttonSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        final double OVERLAP_RATIO = 6.5; //겹쳐짐 길이 비율
        // Inner edges get negative margins so neighbours overlap, and outer edges get positive
        // ones; with itemSize 200, 200 / 6.5 ≈ 30.77 is cast to ±30.
        if(itemPosition != 0) {
            p.leftMargin = (int)(itemSize / -OVERLAP_RATIO);
        } else {
            p.leftMargin = (int)(itemSize / OVERLAP_RATIO);
        }
        if(itemPosition != data.size() - 1) {
            p.rightMargin = (int)(itemSize / -OVERLAP_RATIO);
        } else {
            p.rightMargin = (int)(itemSize / OVERLAP_RATIO);
        }

        holder.itemView.setLayoutParams(p);
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * 원격제어 버튼 Elevation 값 설정
     * @param position
     */
    public void makeElevationValue(int position) {

        float value;
        int count;

        // Gives the selected position the top value (the list size) and one less per step outward
        // on each side; e.g. size 5 and position 2 give [3, 4, 5, 4, 3]. The position must be
        // below the list size.
        value = elevationList.size();
        for(int i=position; i>=0; i--) {
            count = i;
            elevationList.set(count, value);
            --value;
        }

        value = elevationList.size();
        for(int i=position; i<elevationList.size(); i++) {
            count = i;
            elevationList.set(count, value);
            --value;
        }
    }

    @Override
    public int getItemCount() {
        if (data == null)
            return 0;
        return data.size();
    }

    /**
     * 원격 Lock / Unlock 버튼 클릭 및 장기누름
     * @param position
     */
    private void setClickedState(int position) {

        selectedPosition = position;
        // Elevations are recomputed before they are pushed to the holders below.
        makeElevationValue(selectedPosition);

        //버튼 elev 초기화 blank 화면에서 필요함
        for(int i=0; i < elevationList.size(); i++) {
            // A holder without an adapter position (NO_POSITION, -1) matches no index and keeps
            // its old elevation.
            for (InstructionAdapter.ViewHolder viewHolder : holderViewList) {
                if (viewHolder.getAdapterPosition() == i) {
                    ViewCompat.setElevation(viewHolder.itemView, elevationList.get(i));
                }
            }
        }

        //원격조정 클릭된 항목 elev, scale 설정
        for(ViewHolder viewHolder : holderViewList) {
            if (viewHolder.getAdapterPosition() == position) {

                //버튼 클릭 애니메이션 설정
                selectedAnimation(viewHolder);

            } else {
                // view holds the same View as itemView, so this undoes the setSelected(true) from
                // selectedAnimation.
                viewHolder.view.setSelected(false);
                viewHolder.holderCardView.setScaleX(1);
                viewHolder.holderCardView.setScaleY(1);
            }
        }
    }

    /**
     * 버튼 클릭에 따른 애니메이션
     */
    private void selectedAnimation(final ViewHolder holder)
    {
        holder.itemView.setSelected(true); // 클릭효과

        // Only hold-down items show tv_hold, so a short-click item stops here after being marked
        // selected and gets no delayed callback.
        if(holder.tv_hold.getVisibility() == View.VISIBLE) {
            //UV 가 아닐 경우에만 확대 및 애니메이션 처리
            if(!AppConfig.isUvo) {
                holder.holderCardView.setScaleX(1.14f);
                holder.holderCardView.setScaleY(1.14f);
                holder.lin_InstructionContainer.setBackground(animationDrawable);
                // stop() comes first so a press during a running animation restarts it from the
                // first frame, since start() does nothing while it runs. One drawable instance is
                // shared by all items.
                animationDrawable.stop();
                animationDrawable.start();
            }

            // Animation 시간후에 콜백
            Handler handler = new Handler();
            // 600 ms equals 15 frames × 40 ms. run() reports the item selected by this press.
            final int clickedPosition = selectedPosition;
            // The Handler is bound to the calling thread, which is the UI thread of the long-click
            // listener, so run() executes there. In Uvo mode nothing animates, but the callback
            // still waits 600 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.lin_InstructionContainer.setAnimation(null);
                    // Puts the static key background back in place of the shared animation.
                    holder.lin_InstructionContainer.setBackgroundResource(R.drawable.main_control_key);
                    holder.lin_InstructionContainer.requestLayout();

                    //콜백 실행
                    doItemClick(clickedPosition);
                }
            }, 600);
        }
    }

    /**
     * 버튼 enable 상태 설정
     * @param holder
     * @param enabled
     */
    private void setEnable(@NonNull ViewHolder holder, boolean enabled)
    {
        // A disabled view delivers no clicks or long clicks, so a blocked command cannot be
        // triggered.
        holder.itemView.setEnabled(enabled);
        holder.holderCardView.setEnabled(enabled);
        holder.lin_InstructionContainer.setEnabled(enabled);
        holder.tv_hold.setEnabled(enabled);
        holder.imageView.setEnabled(enabled);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_instruction, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int viewType) {
        // The position comes from the holder, and the listeners below capture it, so they report
        // the position as of this bind.
        final int itemPosition = holder.getAdapterPosition();

        // Rebinding restores the selected scale and selection state for the current
        // selectedPosition.
        if(itemPosition == selectedPosition) {
            holder.holderCardView.setScaleX(1.14f);
            holder.holderCardView.setScaleY(1.14f);
            holder.itemView.setSelected(true);
        } else {
            holder.view.setSelected(false);
            holder.holderCardView.setScaleX(1f);
            holder.holderCardView.setScaleY(1f);
        }


        if(!holderViewList.contains(holder))
            holderViewList.add(holder);

        final Instruction instruction = data.get(itemPosition);
        holder.imageView.setImageResource(instruction.getIcon());

        // Ids of -1 and 0 clear the label.
        if(instruction.getStringResId() > 0) {
            holder.txt_Instruction.setText(instruction.getStringResId());
        } else {
            holder.txt_Instruction.setText("");
        }

        //UV 가 아닐경우에만 버튼 레이아웃 조정
        if(!AppConfig.isUvo)  {
            //버튼 영역 (클릭 가능한 영역) 레이아웃 조정
            setBasicParam(holder, itemPosition, (int)(itemSize * 0.87));
        }

        // Needs an entry for this position; the list is sized from the item count at construction.
        float elevValue = elevationList.get(itemPosition);
        ViewCompat.setElevation(holder.itemView, elevValue);

        //정책에 따른 버튼 활성화
        setEnable(holder, checkPolicy(instruction.getActionId()));

        //홀드다운 표시/미표시 설정
        if (9 == instruction.getActionId() //트렁크
                || 7 == instruction.getActionId() //경적/라이트
                || 8 == instruction.getActionId() //라이트
                || 14 == instruction.getActionId() //슬라이딩도어 오픈
                || 15 == instruction.getActionId() //슬라이딩도어 클로즈
                || 11 == instruction.getActionId()) { //윈도우
            //Hold Down 이 필요한 원격 컨트롤인 경우.

            //Hold Down 알림 표시
            holder.tv_hold.setVisibility(View.VISIBLE);
            holder.tv_hold.setText(R.string.InstructionAdapter_Hold); //Hold Down


            //Lock 장기누름 이벤트 처리
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.e("InstructionAdapter", "원격제어 Long클릭! position : " + itemPosition);

                    // A long press does not call the listener directly; setClickedState reaches it
                    // through selectedAnimation after the delay.
                    setClickedState(itemPosition);
                    return true;
                }
            });

            //Short 클릭 이벤트 처리 불가능하도록 설정.
            holder.itemView.setOnClickListener(null);
        }
        else
        {
            // Each branch clears the other kind of listener, because a recycled holder may still
            // carry one from an earlier binding.
            holder.tv_hold.setVisibility(View.GONE);

            //Short 클릭 이벤트 처리
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("InstructionAdapter", "원격제어 Short클릭! position : " + itemPosition);

                    // The listener runs before the selection styling, at once and without
                    // animation.
                    doItemClick(itemPosition);
                    setClickedState(itemPosition);
                }
            });

            //장기누름 이벤트 처리 불가능하도록 설정.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView; //버튼
        private RelativeLayout lin_InstructionContainer;
        private FrameLayout holderCardView;
        private View view;
        private TextView tv_hold;
        private TextView txt_Instruction; //버튼 문자열

        public ViewHolder(View view) {
            super(view);
            // Kept alongside itemView; both refer to the same inflated view.
            this.view = view;
            imageView = view.findViewById(R.id.img_Instruction);
            lin_InstructionContainer = view.findViewById(R.id.lin_InstructionContainer);
            holderCardView = view.findViewById(R.id.holderCardView);
            tv_hold = view.findViewById(R.id.tv_hold);
            txt_Instruction = view.findViewById(R.id.txt_Instruction);
        }

    }

    /**
     * Receives the adapter position of the pressed item, not the Instruction itself.
     */
    public  interface OnItemClickListener
    {
        void onInstructionSelect(int position);
    }


    /**
     * 원격제어 애니메이션 초기화
     * @param context
     */
    public void setAnimationDrawable(Context context) {
        // Must run before a hold-down press outside Uvo mode, since selectedAnimation starts this
        // drawable.
        animationDrawable = makeAnimationDrawable(context);
    }

    /**
     * 원격제어 애니메이션
     * @param context
     * @return
     */
    private AnimationDrawable makeAnimationDrawable(Context context) {
        AnimationDrawable frame = new AnimationDrawable();
        // One-shot, so it halts on the last frame until the callback in selectedAnimation swaps
        // the background.
        frame.setOneShot(true);

        String strId;
        Resources resources;

        // Loads frames 1 to 15; %02d zero-pads, so 1 gives control_key_on_01. Every name must
        // exist, because a missing one gives id 0 and getDrawable then throws.
        for(int i = 1; i < 16; i++) {
            strId = "control_key_on_" + String.format("%02d", i);
            resources = context.getResources();
            int id = resources.getIdentifier(strId, "drawable", context.getPackageName());
            Drawable drawable = resources.getDrawable(id);
            frame.addFrame(drawable, ANIMATION_INTERVAL);
        }
        return frame;
    }


    private void logcat(String msg) {
        LogUtils.logcat(InstructionAdapter.class.getSimpleName(), msg);
    }

}
