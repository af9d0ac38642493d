/*
 * Three mode buttons swap which picker panel is visible and restyle themselves so the pressed one
 * is filled. Year and month come from WheelView lists whose years run from 2019 to the current
 * year, and day opens a TimePickerView. The wheel listeners and the mode methods all write the
 * shared dateString, so its value is set by whichever button was last pressed or wheel last moved.
 * The year panel's wheel is built once in onCreate, while the month panel's two wheels are rebuilt
 * on every press of the month button.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.solrolio.lvorderreceiver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Lets the user pick a year, month or day; dateString holds the chosen year or month (a picked day
 * goes to posthttp) and the select button only shows it in a toast.
 */
public class SelectTimeActivity extends BaseActivity {
    private Button btn_year;
    private Button btn_month;
    private Button btn_day;
    /**
     * Pinned to GMT+08:00, so the current year and month follow that zone rather than the
     * device's. For example, at 23:30 UTC on 31 December this calendar is already in the next
     * year.
     */
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    /**
     * Holds a year such as "2021" or a year and month such as "2021-3", with the month not
     * zero-padded.
     */
    private String dateString;

    private Button select_btn;
    private ImageButton select_imgbtn;

    private LinearLayout linearLayout_year;

    private LinearLayout linearLayout_month;

    private LinearLayout linearLayout_day;
    /**
     * Year wheel of the month panel; wheelView2 is its month wheel, listing 1 to 12.
     */
    WheelView wheelView1;
    WheelView wheelView2;

    private String data_year;
    private String data_month;
    private String data_day;
    /** The year the year wheel shows, restored when the year button is pressed again. */
    private String year_choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_time);


        // initView runs first so the buttons are wired; initYear then gives dateString the current
        // year before any button is pressed.
        initView();
        initYear();
    }

    private void initView() {
        wheelView1 = findViewById(R.id.month_wheel_1);
        wheelView2 = findViewById(R.id.month_wheel_2);

        select_imgbtn = findViewById(R.id.select_time_back);
        btn_year = findViewById(R.id.select_year);
        btn_month = findViewById(R.id.select_month);
        btn_day = findViewById(R.id.select_day);
        select_btn = findViewById(R.id.select_button);

        linearLayout_year = findViewById(R.id.year_wheel);
        linearLayout_month = findViewById(R.id.month_wheel);
        linearLayout_day = findViewById(R.id.day_wheel);

        btn_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year();
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month();
            }
        });
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseday();
            }
        });

        select_imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTimeActivity.this.finish();
            }
        });

        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SelectTimeActivity.this,dateString,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*初始化年、月的选择滚轮*/
    private void initMonth() {
        int y = c.get(Calendar.YEAR);
        List mOptionsItems = new ArrayList();
        // Years run from 2019 up to the calendar's current year, so in 2021 the list is "2019",
        // "2020", "2021".
        for (int i = 2019; i <= y; i++) {
            mOptionsItems.add(i+"");
        }
        List monthItems = new ArrayList();
        for (int i = 1; i <= 12; i++) {
            monthItems.add(i+"");
        }
        // Non-cyclic, so scrolling stops at the first and last entries instead of wrapping.
        wheelView1.setCyclic(false);
        wheelView2.setCyclic(false);

        wheelView1.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        wheelView2.setAdapter(new ArrayWheelAdapter(monthItems));
        // The rebuilt wheels show their first entries until they report a selection.
        data_year = (String) mOptionsItems.get(0);
        data_month = (String) monthItems.get(0);

        // The one-element wrapper list gives the same value as mOptionsItems.get(index). For
        // example, index 2 in 2021 sets data_year to "2021" and dateString to "2021-1" while the
        // month is still at its first entry.
        wheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                List mOptionsItem = new ArrayList();
                mOptionsItem.add(mOptionsItems.get(index));
                data_year = (String) mOptionsItem.get(mOptionsItem.size() - 1);
                dateString = data_year + "-" + data_month;
            }
        });
        wheelView2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // For example, index 2 gives "3", and with year "2021" dateString becomes
                // "2021-3".
                data_month = (String) monthItems.get(index);
                dateString = data_year + "-" + data_month;
            }
        });
    }

    /*初始化年的选择滚轮*/
    private void initYear() {

        // Both start at the current year from c, not from the wheel's first entry.
        year_choice = c.get(Calendar.YEAR)+"";
        dateString = year_choice;

        final int y = c.get(Calendar.YEAR);
        // The year panel's wheel, kept only as a local; its listener is the only thing that
        // updates year_choice after this.
        final WheelView wheelView = findViewById(R.id.wheelview);
        final List mOptionsItems = new ArrayList();
        for(int i = 2019;i<=y;i++){
            mOptionsItems.add(i+"");
        }
        wheelView.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                    List mOptionsItem = new ArrayList();
                    mOptionsItem.add(mOptionsItems.get(index));
                    // Same wrapping as initMonth; dateString becomes the chosen year, such as
                    // index 0 giving "2019".
                    year_choice = (String) mOptionsItem.get(mOptionsItem.size() - 1);
                    dateString = year_choice;
            }
        });
        wheelView.setCyclic(false);
    }

    /**
     * Shows the day panel, fills the day button and opens a date picker. dateString is left
     * unchanged, so the select button still shows the last year or month.
     */
    private void chooseday() {
        linearLayout_year.setVisibility(View.GONE);
        linearLayout_month.setVisibility(View.GONE);
        linearLayout_day.setVisibility(View.VISIBLE);

        btn_year.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_year.setTextColor(getResources().getColor(R.color.wenzi));
        btn_day.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_click));
        btn_day.setTextColor(getResources().getColor(R.color.colorWhite));
        btn_month.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_month.setTextColor(getResources().getColor(R.color.wenzi));

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Formats the chosen date.
                String time1 = DateFormat.format("yyyy-MM-dd", date).toString();
                // The day arrives zero-padded as "yyyy-MM-dd", such as "2021-03-05", unlike the
                // "2021-3" form used for months.
                posthttp(time1);
            }
        })
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isDialog(false)//是否显示为对话框样式
                .build();
        // A new picker is built and shown on every press of the day button.
        pvTime.show();
    }

    private void month() {
        // Calendar months count from 0, so in March 2021 MONTH is 2 and dateString becomes
        // "2021-3".
        dateString = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);

        linearLayout_year.setVisibility(View.GONE);
        linearLayout_month.setVisibility(View.VISIBLE);
        linearLayout_day.setVisibility(View.GONE);

        btn_year.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_year.setTextColor(getResources().getColor(R.color.wenzi));
        btn_day.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_day.setTextColor(getResources().getColor(R.color.wenzi));
        btn_month.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_click));
        btn_month.setTextColor(getResources().getColor(R.color.colorWhite));
        // Rebuilds both wheels and resets data_year and data_month to their first entries.
        // dateString keeps the current month set above until a wheel moves.
        initMonth();
    }

    private void year() {
        // Pressing the year button restores the year the year wheel shows.
        dateString = year_choice;

        linearLayout_year.setVisibility(View.VISIBLE);
        linearLayout_month.setVisibility(View.GONE);
        linearLayout_day.setVisibility(View.GONE);

        // The year wheel is not rebuilt here, so it keeps its last position, which matches
        // year_choice.
        btn_year.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_click));
        btn_year.setTextColor(getResources().getColor(R.color.colorWhite));
        btn_month.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_month.setTextColor(getResources().getColor(R.color.wenzi));
        btn_day.setBackground(getResources().getDrawable(R.drawable.bg_red_hollow_rectangle));
        btn_day.setTextColor(getResources().getColor(R.color.wenzi));
    }

    private void posthttp(String days){
    }
}
