package com.zalrivel.lib.dialog;

/** 资源文件主类 */
 public final class R {
		/** 界面布局 */
		public static final class layout {
			/** 确认框*/
	    public static final int dialog_confirm = 2130903073;
	    /** 错误提示框*/
	    public static final int dialog_error = 2130903074;
	    /** 列表框*/
	    public static final int dialog_list = 2130903075;
	    /** 确定提示框*/
	    public static final int dialog_ok = 2130903076;
	    /** 进度条*/
	    public static final int dialog_progress = 2130903077;
	    /** 列表item*/
	    public static final int item_listview_dialog = 2130903079;
		}
    
    /** 颜色*/
    public static final class color {
    	/** 蓝色*/
        public static final int blue = 2131427338;
        /** 深灰*/
        public static final int dark = 2131427352;
        /** 灰*/
        public static final int gray = 2131427359;
        /** 白*/
        public static final int white = 2131427396;
        /** 灰色*/
        public static final int color_line = 2131427350;
        /** 列表item点击*/
        public static final int color_list_pressed = 2131427351;
        /** 蓝色到灰色*/
        public static final int selector_blue_to_gray = 2131427409;
    }
    
    /** 布局文件id*/
    public static final class id {
    	public static final int layout_top_title = 2131493007;
    	public static final int layout_content = 2131493008;
      public static final int line_text = 2131493009;
      public static final int negative = 2131493010;
      public static final int line_btn = 2131493011;
      public static final int positive = 2131493012;
      public static final int btn_positive = 2131493020;
      public static final int dialog_view = 2131493013;
      public static final int iv_icon = 2131493014;
      public static final int txt_tips = 2131493015;
      public static final int line_top = 2131493016;
      public static final int listview = 2131493017;
      public static final int line_down = 2131493019;
      public static final int layout_down = 2131493018;
      public static final int progressbar = 2131493021;
      public static final int txt_content = 2131493024;
    }
    
    /** 图片资源*/
    public static final class drawable {
    	/** 图标*/
	    public static final int ic_launcher = 2130837606;
	    /** 进度条动画*/
	    public static final int anim_progress = 2130837573;
	    /** 进度条背景*/
	    public static final int bg_progress_dialog = 2130837581;
	    /** 白色背景*/
	    public static final int bg_square_radius_white = 2130837582;
	    /** 错误提示*/
	    public static final int icon_error = 2130837635;
	    /** 正确图标*/
	    public static final int icon_ok = 2130837637;
	    /** 进度条图标*/
	    public static final int icon_progress = 2130837638;
	    /** 透明到灰色*/
	    public static final int selector_trans_to_gray = 2130837663;
    }
    
    /** 字符串*/
    public static final class string {
        /** 应用名*/
        public static final int app_name = 2131034149;
        /** 正在加载*/
        public static final int loading = 2131034212;
    }
    
    /** 维度*/
    public static final class dimen {
            /** 14sp*/
        public static final int text_size_14 = 2131165263;
        public static final int text_size_16 = 2131165264;
    }
    
    /** 样式*/
    public static final class style {
    	public static final int AppBaseTheme = 2131230724;
	    public static final int AppTheme = 2131230850;
	    public static final int DialogTheme = 2131230895;
    }
}
