package com.lannoren.vms;

public final class R {

  private R() {}

  public static final class drawable {

    private drawable() {}

    public static int ic_launcher_background = 2131165300;

    public static int ic_launcher_foreground = 2131165301;

    public static int ic_launcher_foreground_logo = 2131165302;

    public static int login_background = 2131165304;

    public static int lannoren_crest = 2131165318;

    public static int lannoren_logo = 2131165319;
  }

  public static final class font {

    private font() {}

    public static int noto_sans_bold = 2131230720;

    public static int noto_sans_deva_bold = 2131230721;

    public static int noto_sans_deva_medium = 2131230722;

    public static int noto_sans_deva_regular = 2131230723;

    public static int noto_sans_deva_semibold = 2131230724;

    public static int noto_sans_medium = 2131230725;

    public static int noto_sans_regular = 2131230726;

    public static int noto_sans_semibold = 2131230727;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class raw {

    private raw() {}

    public static int approval_beep = 2131623936;

    public static int approval_ringer_10s = 2131623937;

    public static int gate_pass_ringer = 2131623939;
  }

  public static final class string {

    private string() {}

    public static int action_approve = 2131689499;

    public static int action_cancel = 2131689500;

    public static int action_clear = 2131689501;

    public static int action_confirm_approve = 2131689502;

    public static int action_confirm_reject = 2131689503;

    public static int action_next = 2131689504;

    public static int action_ok = 2131689505;

    public static int action_reject = 2131689506;

    public static int action_sign_out = 2131689507;

    public static int app_name = 2131689509;

    public static int campus_visit_awaiting_approval = 2131689517;

    public static int campus_visit_code_label = 2131689518;

    public static int campus_visit_date_label = 2131689519;

    public static int campus_visit_entry_title = 2131689520;

    public static int campus_visit_explainer = 2131689521;

    public static int campus_visit_feature_disabled = 2131689522;

    public static int campus_visit_leave_time_label = 2131689523;

    public static int campus_visit_no_other_campuses = 2131689524;

    public static int campus_visit_not_eligible = 2131689525;

    public static int campus_visit_picker_placeholder = 2131689526;

    public static int campus_visit_purpose_label = 2131689527;

    public static int campus_visit_purpose_placeholder = 2131689528;

    public static int campus_visit_return_time_label = 2131689529;

    public static int campus_visit_selected_summary = 2131689530;

    public static int campus_visit_submit_button = 2131689531;

    public static int campus_visit_submitted_title = 2131689532;

    public static int campus_visit_times_note = 2131689533;

    public static int campus_visit_title = 2131689534;

    public static int campus_visit_where_hint = 2131689535;

    public static int campus_visit_where_label = 2131689536;

    public static int campus_visit_your_campus = 2131689537;

    public static int gatepass_back_to_list = 2131689562;

    public static int gatepass_category_label = 2131689563;

    public static int gatepass_destination_label = 2131689564;

    public static int gatepass_detail_actual_departure = 2131689565;

    public static int gatepass_detail_actual_return = 2131689566;

    public static int gatepass_detail_approver = 2131689567;

    public static int gatepass_empty = 2131689568;

    public static int gatepass_expected_arrival_label = 2131689569;

    public static int gatepass_expected_departure_label = 2131689570;

    public static int gatepass_expected_departure_short = 2131689571;

    public static int gatepass_expected_return_label = 2131689572;

    public static int gatepass_my_title = 2131689573;

    public static int gatepass_new_title = 2131689574;

    public static int gatepass_not_permitted = 2131689575;

    public static int gatepass_pass_code_label = 2131689576;

    public static int gatepass_qr_content_description = 2131689577;

    public static int gatepass_reason_detail_label = 2131689578;

    public static int gatepass_reason_type_label = 2131689579;

    public static int gatepass_submit_button = 2131689580;

    public static int gatepass_submitted_title = 2131689581;

    public static int gcm_defaultSenderId = 2131689582;

    public static int google_api_key = 2131689583;

    public static int google_app_id = 2131689584;

    public static int google_crash_reporting_api_key = 2131689585;

    public static int google_storage_bucket = 2131689586;

    public static int label_approval_reason = 2131689589;

    public static int label_entry = 2131689590;

    public static int label_exit = 2131689591;

    public static int label_expected_arrival = 2131689592;

    public static int label_mobile = 2131689593;

    public static int label_notes = 2131689594;

    public static int label_purpose = 2131689595;

    public static int label_reason = 2131689596;

    public static int label_reason_for_approving = 2131689597;

    public static int label_reason_for_rejecting = 2131689598;

    public static int label_rejection_reason = 2131689599;

    public static int label_vehicle = 2131689600;

    public static int language_picker_title = 2131689601;

    public static int login_email_or_mobile_label = 2131689602;

    public static int login_password_label = 2131689603;

    public static int login_sign_in_button = 2131689604;

    public static int my_visitors_empty = 2131689662;

    public static int my_visitors_filter_approved = 2131689663;

    public static int my_visitors_filter_pending = 2131689664;

    public static int my_visitors_filter_pre_approved = 2131689665;

    public static int my_visitors_filter_rejected = 2131689666;

    public static int my_visitors_not_available = 2131689667;

    public static int my_visitors_search_placeholder = 2131689668;

    public static int my_visitors_title = 2131689669;

    public static int profile_change_password = 2131689672;

    public static int profile_duty_roster = 2131689673;

    public static int profile_duty_roster_subtitle = 2131689674;

    public static int profile_edit_profile = 2131689675;

    public static int profile_edit_profile_subtitle = 2131689676;

    public static int profile_help = 2131689677;

    public static int profile_help_subtitle = 2131689678;

    public static int profile_language = 2131689679;

    public static int profile_language_subtitle = 2131689680;

    public static int profile_leave_approvals = 2131689681;

    public static int profile_leave_approvals_subtitle = 2131689682;

    public static int profile_my_leave = 2131689683;

    public static int profile_my_leave_subtitle = 2131689684;

    public static int profile_sign_out_confirm_body = 2131689685;

    public static int profile_sign_out_confirm_title = 2131689686;

    public static int profile_title = 2131689687;

    public static int project_id = 2131689688;

    public static int cancel = 2131689689;

    public static int gatepass_category_exit_general = 2131689690;

    public static int gatepass_category_exit_medical = 2131689691;

    public static int gatepass_category_exit_visitor = 2131689692;

    public static int gatepass_category_late_in = 2131689693;

    public static int gatepass_done = 2131689694;

    public static int gatepass_reason_label = 2131689695;

    public static int gatepass_request_institute_visit = 2131689696;

    public static int gatepass_select_time = 2131689697;

    public static int gatepass_submit = 2131689698;
  }

  public static final class style {

    private style() {}

    public static int Theme_VmsGate = 2131755289;

    public static int Theme_VmsGate_Starting = 2131755290;
  }

  public static final class xml {

    private xml() {}

    public static int network_security_config = 2131886080;
  }
}
