/*
 * Maps layout resource ids and root-view tags to binding objects for this app's thirteen binding
 * layouts. A layout id first goes through INTERNAL_LAYOUT_ID_LOOKUP to a small local number, and
 * the switch in getDataBinder picks the case for that number. The root view's tag must then match
 * that layout's "layout/<name>_0" string before the matching BindingImpl is built.
 * InnerLayoutIdLookup runs the other way, from tag back to layout id, for getLayoutId. A layout
 * present in only one of these tables binds through one path only, and the other path returns null
 * or 0 for it.
 */
package com.zhy.qianyan.shorthand;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zhy.qianyan.shorthand.databinding.ActivityDiaryDetailBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityEditBillBindingImpl;
import com.zhy.qianyan.shorthand.databinding.IncludeEditBillRemarkBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityEditDiaryBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityEditUserInfoBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityForgetPasswordBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityPayUpgradeBindingImpl;
import com.zhy.qianyan.shorthand.databinding.DialogBillDetailBindingImpl;
import com.zhy.qianyan.shorthand.databinding.HeaderBillListBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ItemBillListBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ItemDiaryListBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityLoginBindingImpl;
import com.zhy.qianyan.shorthand.databinding.ActivityRegisterUserBindingImpl;

import java.lang.IllegalArgumentException;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's binding mapper, written in the style the data-binding compiler generates. Each
 * binding layout has a LAYOUT_ constant, an entry in INTERNAL_LAYOUT_ID_LOOKUP, a case in
 * getDataBinder and a tag in InnerLayoutIdLookup; a binding brought into the build adds all four.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 and must stay distinct and above 0, because SparseIntArray.get
   * returns 0 for a layout id it does not hold, and getDataBinder reads 0 as "not a binding
   * layout".
   */
  private static final int LAYOUT_ACTIVITYFORGETPASSWORD = 1;

  private static final int LAYOUT_ACTIVITYLOGIN = 2;

  private static final int LAYOUT_ACTIVITYREGISTERUSER = 3;

  private static final int LAYOUT_ACTIVITYDIARYDETAIL = 4;

  private static final int LAYOUT_ACTIVITYEDITDIARY = 5;

  private static final int LAYOUT_DIALOGBILLDETAIL = 6;

  private static final int LAYOUT_HEADERBILLLIST = 7;

  private static final int LAYOUT_ITEMBILLLIST = 8;

  private static final int LAYOUT_ITEMDIARYLIST = 9;

  private static final int LAYOUT_ACTIVITYPAYUPGRADE = 10;

  private static final int LAYOUT_ACTIVITYEDITBILL = 11;

  private static final int LAYOUT_INCLUDEEDITBILLREMARK = 12;

  private static final int LAYOUT_ACTIVITYEDITUSERINFO = 13;

  /**
   * Keyed by the R.layout id and valued by the local number, sized for the thirteen entries put
   * below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Example: R.layout.activity_login maps to 2, so getDataBinder for that id lands in the
    // LAYOUT_ACTIVITYLOGIN case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_forget_password, LAYOUT_ACTIVITYFORGETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_register_user, LAYOUT_ACTIVITYREGISTERUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_diary_detail, LAYOUT_ACTIVITYDIARYDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_edit_diary, LAYOUT_ACTIVITYEDITDIARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.dialog_bill_detail, LAYOUT_DIALOGBILLDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.header_bill_list, LAYOUT_HEADERBILLLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.item_bill_list, LAYOUT_ITEMBILLLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.item_diary_list, LAYOUT_ITEMDIARYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_pay_upgrade, LAYOUT_ACTIVITYPAYUPGRADE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_edit_bill, LAYOUT_ACTIVITYEDITBILL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.include_edit_bill_remark, LAYOUT_INCLUDEEDITBILLREMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zhy.qianyan.shorthand.R.layout.activity_edit_user_info, LAYOUT_ACTIVITYEDITUSERINFO);
    // Later bindings: add their layouts here.
  }

  /**
   * Single-root binding: returns the binding for the view's layout, or null for a layout it does
   * not list, and throws on a missing or mismatched tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id comes back as 0 here, the SparseIntArray default, and falls through to
    // the null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the layout's marker string on the root view. A root without one cannot be
      // matched to a layout, so it fails with a RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case checks the tag against its own layout. A tag naming another layout throws
      // IllegalArgumentException with the received tag, for example a view tagged
      // "layout/item_bill_list_0" passed with the id of activity_login.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFORGETPASSWORD: {
          if ("layout/activity_forget_password_0".equals(tag)) {
            return new ActivityForgetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forget_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTERUSER: {
          if ("layout/activity_register_user_0".equals(tag)) {
            return new ActivityRegisterUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDIARYDETAIL: {
          if ("layout/activity_diary_detail_0".equals(tag)) {
            return new ActivityDiaryDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_diary_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITDIARY: {
          if ("layout/activity_edit_diary_0".equals(tag)) {
            return new ActivityEditDiaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_diary is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBILLDETAIL: {
          if ("layout/dialog_bill_detail_0".equals(tag)) {
            return new DialogBillDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bill_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERBILLLIST: {
          if ("layout/header_bill_list_0".equals(tag)) {
            return new HeaderBillListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_bill_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBILLLIST: {
          if ("layout/item_bill_list_0".equals(tag)) {
            return new ItemBillListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bill_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIARYLIST: {
          if ("layout/item_diary_list_0".equals(tag)) {
            return new ItemDiaryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_diary_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYUPGRADE: {
          if ("layout/activity_pay_upgrade_0".equals(tag)) {
            return new ActivityPayUpgradeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_upgrade is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITBILL: {
          if ("layout/activity_edit_bill_0".equals(tag)) {
            return new ActivityEditBillBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_bill is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEEDITBILLREMARK: {
          if ("layout/include_edit_bill_remark_0".equals(tag)) {
            return new IncludeEditBillRemarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_edit_bill_remark is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITUSERINFO: {
          if ("layout/activity_edit_user_info_0".equals(tag)) {
            return new ActivityEditUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_user_info is invalid. Received: " + tag);
        }
        // Later bindings: add their cases here.
      }
    }
    // Reached only for layout ids not in INTERNAL_LAYOUT_ID_LOOKUP, so callers get null rather
    // than an exception.
    return null;
  }

  /**
   * Multi-root overload: a null, empty or any other array yields null, so no binding is ever built
   * here from several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // No binding layout has a merge root.
    return null;
  }

  /**
   * Reverse lookup used when only a root view's tag is known. A null tag and a tag absent from
   * sKeys both give 0, which callers read as "no binding layout".
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unboxing happens only after the null check, so a missing key cannot throw
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // There is no BR class: the bindings use numeric variable ids.
    return null;
  }

  /**
   * An empty list means no other module's mapper is consulted, so only the layouts listed in this
   * class can bind through it.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }

  /**
   * Holder class: sKeys is built when InnerLayoutIdLookup is first used, which is the first
   * getLayoutId call with a non-null tag, not when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tag strings that the cases in getDataBinder compare against, so both
     * places must spell each layout the same way.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      // DataBindingUtil.bind(view) turns the root's tag into the layout id through this map.
      sKeys.put("layout/activity_forget_password_0", com.zhy.qianyan.shorthand.R.layout.activity_forget_password);
      sKeys.put("layout/activity_login_0", com.zhy.qianyan.shorthand.R.layout.activity_login);
      sKeys.put("layout/activity_register_user_0", com.zhy.qianyan.shorthand.R.layout.activity_register_user);
      sKeys.put("layout/activity_diary_detail_0", com.zhy.qianyan.shorthand.R.layout.activity_diary_detail);
      sKeys.put("layout/activity_edit_diary_0", com.zhy.qianyan.shorthand.R.layout.activity_edit_diary);
      sKeys.put("layout/dialog_bill_detail_0", com.zhy.qianyan.shorthand.R.layout.dialog_bill_detail);
      sKeys.put("layout/header_bill_list_0", com.zhy.qianyan.shorthand.R.layout.header_bill_list);
      sKeys.put("layout/item_bill_list_0", com.zhy.qianyan.shorthand.R.layout.item_bill_list);
      sKeys.put("layout/item_diary_list_0", com.zhy.qianyan.shorthand.R.layout.item_diary_list);
      sKeys.put("layout/activity_pay_upgrade_0", com.zhy.qianyan.shorthand.R.layout.activity_pay_upgrade);
      sKeys.put("layout/activity_edit_bill_0", com.zhy.qianyan.shorthand.R.layout.activity_edit_bill);
      sKeys.put("layout/include_edit_bill_remark_0", com.zhy.qianyan.shorthand.R.layout.include_edit_bill_remark);
      sKeys.put("layout/activity_edit_user_info_0", com.zhy.qianyan.shorthand.R.layout.activity_edit_user_info);
      // Later bindings: add their tags here.
    }
  }
}
