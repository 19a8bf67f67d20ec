package com.ralneza.permissiondetection;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int root=0x7f020001;
     

    }
    public static final class id {
        public static final int ImageView=0x7f050004;
        
       
        public static final int dialog_button_cancel=0x7f050007;
        public static final int dialog_button_ok=0x7f050006;
        
     
        
        public static final int fragmentContainer=0x7f050002;
        public static final int imageStatus=0x7f050009;
        
        public static final int isExpanded=0x7f050001;
       
        public static final int lldialog=0x7f050003;
        
       
        public static final int message=0x7f050005;
        public static final int pager=0x7f050000;
        public static final int rootStatus=0x7f050008;
     
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        
        
      

        public static final int dialog=0x7f030001;
        public static final int root_status=0x7f030002;
      
    }
    public static final class string {              
        public static final int app_name=0x7f060000;
        //Dialog string item
        public static final int ignore_btn=0x7f060004;
        
        public static final int ok_btn=0x7f060003;
  
        public static final int warning_message=0x7f060002;
  
        public static final int warning_title=0x7f060001;
    }
}
