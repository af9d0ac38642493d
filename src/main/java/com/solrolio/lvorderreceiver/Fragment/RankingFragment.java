/*
 * Hosts a two-tab ranking screen whose child container shows RankThisMonthFragment when the view
 * is created. Tapping either tab label swaps one of two child fragments into rank_frameLayout and
 * restyles both labels. month_rank records which tab is showing, so tapping the tab already shown
 * does nothing. Both children are created in initView and reused on every switch.
 */
package com.solrolio.lvorderreceiver.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolio.lvorderreceiver.R;

/**
 * 功能:排名页面
 */
public class RankingFragment extends Fragment {

    /**
     * replace removes the outgoing child. When the same instance is added again, its view is built
     * again, and for RankThisMonthFragment the ranking is fetched again.
     */
    private RankThisMonthFragment rankThisMonthFragment;
    private RankLastMonthFragment lastMonthFragment;
    private View view;
    private TextView this_month_txt, last_month_txt;
    private ImageView this_month_image, last_month_image;

    private int month_rank;//0是本月，1是上月

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ranking_list, container, false);

        // Reset each time the view is created, to match the this-month child that initView
        // commits.
        month_rank = 0;
        initView(view);

        return view;
    }

    private void initView(View view) {
        rankThisMonthFragment = new RankThisMonthFragment();
        lastMonthFragment = new RankLastMonthFragment();

        // The child fragment manager is used, so the children live and are restored with this
        // fragment and rank_frameLayout is found in its own view.
        final FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.rank_frameLayout, rankThisMonthFragment);
        // commit is asynchronous, so the child appears once the fragment manager runs the
        // transaction.
        transaction.commit();

        this_month_txt = view.findViewById(R.id.this_month_rank_txt);
        this_month_image = view.findViewById(R.id.this_month_rank_image);
        last_month_image = view.findViewById(R.id.next_month_rank_image);
        last_month_txt = view.findViewById(R.id.last_month_rank_txt);

        this_month_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the other tab is showing. The active label gets the accent
                // color, fake bold and the left background, while the inactive label is greyed out
                // and loses its background, because resource 0 clears it.
                if (month_rank == 1){
                    FragmentTransaction thisMonthTransaction = fragmentManager.beginTransaction();
                    thisMonthTransaction.replace(R.id.rank_frameLayout, rankThisMonthFragment);
                    thisMonthTransaction.commit();
                    this_month_txt.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                    this_month_txt.getPaint().setFakeBoldText(true);
                    this_month_image.setBackgroundResource(R.mipmap.bg_rank_l);

                    last_month_txt.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                    last_month_txt.getPaint().setFakeBoldText(false);
                    last_month_image.setBackgroundResource(0);
                    month_rank = 0;
                }
            }
        });
        last_month_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the this-month handler: it uses the right-side background and sets
                // month_rank to 1.
                if (month_rank == 0){
                    FragmentTransaction lastMonthTransaction = fragmentManager.beginTransaction();
                    lastMonthTransaction.replace(R.id.rank_frameLayout, lastMonthFragment);
                    lastMonthTransaction.commit();
                    last_month_txt.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                    last_month_txt.getPaint().setFakeBoldText(true);
                    last_month_image.setBackgroundResource(R.mipmap.bg_rank_r);

                    this_month_txt.setTextColor(getContext().getResources().getColor(R.color.color_4d));
                    this_month_txt.getPaint().setFakeBoldText(false);
                    this_month_image.setBackgroundResource(0);
                    month_rank = 1;
                }
            }
        });
    }


}
