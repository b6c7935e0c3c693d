package com.melredor;

/**
 * The object the customer-service page sees as "JavaBind"; the page calls none of its methods yet.
 */
class CustomerServiceActivity$JavaBind {

    final CustomerServiceActivity activity;

    CustomerServiceActivity$JavaBind(CustomerServiceActivity activity) {
        this.activity = activity;
    }
}
