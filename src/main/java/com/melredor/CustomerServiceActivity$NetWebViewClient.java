package com.melredor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CustomerServiceActivity$NetWebViewClient extends WebViewClient {
   final CustomerServiceActivity activity;

   private CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if(!url.equals("")) {
         try {
            String prefix = url.substring(0, 5).toString();
            if(!prefix.equals("http:") && !prefix.equals("https")) {
               this.activity.toDoHttp_https(url);
               return true;
            }

            return false;
         } catch (Exception e) {
            return false;
         }
      } else {
         return false;
      }
   }

   CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity, byte unused) {
      this(activity);
   }
}
