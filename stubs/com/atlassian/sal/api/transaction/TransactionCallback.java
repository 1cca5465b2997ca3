// Stand-in for SAL's TransactionCallback: the work that runs inside one transaction.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {
    T doInTransaction();
}
