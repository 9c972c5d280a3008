/*
 * Shows a menu of five entries, each with a count, plus the image from UserInfoGetter's star icon.
 * When page data is fetched, it asks a BrowseContentPresenter for stats keyed by contentId and the
 * current star id. A type-0 result with exactly five strings fills the counts in order A to E.
 * Clicking an entry leaves only that entry selected and passes its position, 0 to 4, to the host
 * activity. Create the fragment with newInstance so contentId is set, and attach it only to an
 * activity that implements OnMenuSelectedListener.
 */
package com.iqiyi.mall.fanfan.ui.fragment.browse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.presenter.BrowseContentPresenter;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.util.List;

public class BrowseContentSlideMenuFragment extends BaseFragment implements
        View.OnClickListener,
        ResultView {
  protected String contentId;
  protected SimpleDraweeView avatarView;
  protected View menuItemA, menuItemB, menuItemC, menuItemD, menuItemE;
  protected TextView countViewA, countViewB, countViewC, countViewD, countViewE;
  protected BrowseContentPresenter presenter;
  protected OnMenuSelectedListener listener;

  /**
   * contentId is assigned straight on the instance, not through an arguments bundle, and
   * loadContentStats later sends it unchanged.
   */
  public static BrowseContentSlideMenuFragment newInstance(String contentId) {
    BrowseContentSlideMenuFragment fragment = new BrowseContentSlideMenuFragment();
    fragment.contentId = contentId;
    return fragment;
  }

  /**
   * The presenter is created on first use and then reused; it reports back through onResult
   * because this fragment is passed as its ResultView.
   */
  public void loadContentStats() {
    if (presenter == null) {
      presenter = new BrowseContentPresenter(this);
    }

    presenter.getContentStats(contentId, UserInfoGetter.getInstance().getStarId());
  }

  @Override
  public void onResult(int type, String isOK, Object object, String errorMsg) {
    // Only result type 0 is handled; any other type is ignored.
    switch (type) {
      case 0:
        // A non-empty code means the request failed, so the counts already on screen are kept.
        if (!ApiErrorUtil.isEmptyCode(isOK)) {
          return;
        }
        List<String> stats = (List<String>) object;
        // There must be exactly one string per count view; any other size is dropped, so get(0) to
        // get(4) in showStats cannot go out of range.
        if (stats == null || stats.size() != 5) {
          return;
        }
        showStats(stats);
        break;
    }
  }

  protected void showStats(List<String> stats) {
    // A result can arrive before findViews has run. Only countViewA is checked because findViews
    // assigns all five count views together.
    if (countViewA == null) {
      return;
    }
    countViewA.setText(formatCount(stats.get(0)));
    countViewB.setText(formatCount(stats.get(1)));
    countViewC.setText(formatCount(stats.get(2)));
    countViewD.setText(formatCount(stats.get(3)));
    countViewE.setText(formatCount(stats.get(4)));
  }

  @Override
  protected int provideLayoutResId() {
    return R.layout.fragment_browse_content_slide_menu;
  }

  @Override
  protected void fetchPageData() {
    loadContentStats();
  }

  @Override
  protected void findViews(View view) {
    avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
    menuItemA = view.findViewById(R.id.rl_menu_a);
    menuItemB = view.findViewById(R.id.rl_menu_b);
    menuItemC = view.findViewById(R.id.rl_menu_c);
    menuItemD = view.findViewById(R.id.rl_menu_d);
    menuItemE = view.findViewById(R.id.rl_menu_e);

    countViewA = (TextView) view.findViewById(R.id.tv_menu_a_num);
    countViewB = (TextView) view.findViewById(R.id.tv_menu_b_num);
    countViewC = (TextView) view.findViewById(R.id.tv_menu_c_num);
    countViewD = (TextView) view.findViewById(R.id.tv_menu_d_num);
    countViewE = (TextView) view.findViewById(R.id.tv_menu_e_num);

    FrescoUtil.loadingImage(avatarView, UserInfoGetter.getInstance().getStarIcon());
    // Entry A starts selected, which matches the index 0 that onClick falls back to.
    menuItemA.setSelected(true);
    menuItemA.setOnClickListener(this);
    menuItemB.setOnClickListener(this);
    menuItemC.setOnClickListener(this);
    menuItemD.setOnClickListener(this);
    menuItemE.setOnClickListener(this);

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity is the only source of the listener, so a host that does not implement it
    // fails at attach time, not at the first click.
    if (!(context instanceof OnMenuSelectedListener)) {
      throw new RuntimeException(context.toString() + " must implement OnMenuSelectedListener");
    } else {
      listener = (OnMenuSelectedListener) context;
    }
  }

  @Override
  public void onClick(View v) {
    // A view id that matches no case leaves index at 0, so entry A is reported.
    int index = 0;
    switch (v.getId()) {
      case R.id.rl_menu_a:
        index = 0;
        break;
      case R.id.rl_menu_b:
        index = 1;
        break;
      case R.id.rl_menu_c:
        index = 2;
        break;
      case R.id.rl_menu_d:
        index = 3;
        break;
      case R.id.rl_menu_e:
        index = 4;
        break;
    }

    // Every entry is cleared before the clicked view is selected, so exactly one entry shows as
    // selected.
    menuItemA.setSelected(false);
    menuItemB.setSelected(false);
    menuItemC.setSelected(false);
    menuItemD.setSelected(false);
    menuItemE.setSelected(false);
    v.setSelected(true);

    listener.onMenuSelected(index);
  }

  /**
   * Formatting goes through NumberUtils.format999, and subclasses can override this method to
   * change it.
   */
  protected String formatCount(String originCount) {
    return NumberUtils.format999(originCount);
  }

  public interface OnMenuSelectedListener {
    void onMenuSelected(int index);
  }
}
