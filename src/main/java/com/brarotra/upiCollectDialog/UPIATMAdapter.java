/*
 * Binds a list of UPIATMModel records to rows of R.layout.adapter_upi_atm in a RecyclerView. The
 * inner holder looks up its views once, fills them in bind, maps the STATUS code to a label and an
 * indicator colour, and passes the tapped record to an optional click listener. Because the holder
 * is an inner class, it reads the adapter's current list and listener directly, so existing rows
 * see either one when it is replaced later.
 */
package com.brarotra.upiCollectDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarotra.R;

import java.util.List;

public class UPIATMAdapter extends RecyclerView.Adapter<UPIATMAdapter.TransactionViewHolder> {

    private Context context;
    /**
     * Held by reference; changes made to this list from outside appear only after a notify call.
     */
    private List<UPIATMModel> transactionList;
    private OnTransactionClickListener clickListener;

    public interface OnTransactionClickListener {
        void onTransactionClick(UPIATMModel model);
    }

    public UPIATMAdapter(Context context, List<UPIATMModel> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    public void setOnTransactionClickListener(OnTransactionClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_upi_atm, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        UPIATMModel transaction = transactionList.get(position);
        holder.bind(transaction);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, but addItem and click handling still assume a non-null list.
        return transactionList != null ? transactionList.size() : 0;
    }

    public void updateList(List<UPIATMModel> newList) {
        this.transactionList = newList;
        // Redraws every row, since no details of the change are known.
        notifyDataSetChanged();
    }

    public void addItem(UPIATMModel model) {
        transactionList.add(model);
        // Only the new last position is announced, so the model must be appended at the end, as
        // add does.
        notifyItemInserted(transactionList.size() - 1);
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTID, tvAmount, tvStatus, tvDate, tvTxnId,
                tvTransactionType, tvRemark, tvRefNo, tvStsMessage, tvUTR,tvMobile;
        private View statusIndicator;
        private View itemContainer;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTID = itemView.findViewById(R.id.tv_tid);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTxnId = itemView.findViewById(R.id.tv_txn_id);
            tvTransactionType = itemView.findViewById(R.id.tv_txn_type);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            tvRefNo = itemView.findViewById(R.id.tv_ref_no);
            tvStsMessage = itemView.findViewById(R.id.tvStsMessage);
            tvUTR = itemView.findViewById(R.id.tv_utr);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            statusIndicator = itemView.findViewById(R.id.view_status_indicator);

            itemContainer = itemView;
            itemContainer.setOnClickListener(v -> {
                // The position is NO_POSITION while the row has no current adapter position, for
                // example during a pending data change, and the tap is ignored then.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onTransactionClick(transactionList.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Every getter result is turned into text with "" +, so a null value shows as "null"; REM
         * and STATUS must not be null because methods are called on them.
         */
        public void bind(UPIATMModel transaction) {

            tvTID.setText("TID: " + transaction.getTID());
            tvAmount.setText(("\u20B9 " + formatAmount(transaction.getAMT())));
            tvDate.setText(""+transaction.getTD());
            tvTxnId.setText(""+transaction.getTXNID());
            tvTransactionType.setText("Type: " + transaction.getTRTYPE());
            tvRemark.setText(""+(transaction.getREM().isEmpty() ? "N/A" : transaction.getREM()));
            tvRefNo.setText(""+transaction.getREFNO());
            tvUTR.setText(""+transaction.getUTR());
            tvStsMessage.setText(""+transaction.getSTM());
            tvMobile.setText(""+transaction.getCUSTNO());

            setStatusColor(transaction.getSTATUS());
            tvStatus.setText(getStatus(transaction.getSTATUS()));
        }

        private String getStatus(String status){
            // Code mapping: "1" is Success, "0" Accepted, "4" Pending / Hold and "2" Failed;
            // anything else gives "Unknown " plus the code, so "7" gives "Unknown 7". Upper-casing
            // does not change these digit codes.
            if(status.toUpperCase().equals("1")){
                return "Success";
            }else if(status.toUpperCase().equals("0")){
                return "Accepted";
            }else if(status.toUpperCase().equals("4")){
                return "Pending / Hold";
            }else if(status.toUpperCase().equals("2")){
                return "Failed";
            }
            else{
                return "Unknown "+status;
            }
        }

        private void setStatusColor(String status) {
            // Every branch below overwrites this default, including the final else; "0" shares the
            // success colour with "1".
            int color = context.getColor(com.allmodulelib.R.color.sky_blue); // default

            if (status.toUpperCase().equals("1")) {
                color = context.getColor(R.color.status_success);
            } else if (status.toUpperCase().equals("0")) {
                color = context.getColor(R.color.status_success);
            } else if (status.toUpperCase().equals("4")) {
                color = context.getColor(R.color.status_pending);
            } else if (status.toUpperCase().equals("2")) {
                color = context.getColor(R.color.status_failed);
            } else {
                color = context.getColor(R.color.status_pending_dark);
            }

            statusIndicator.setBackgroundColor(color);
        }

        private String formatAmount(String amount) {
            // Example: "150.5" becomes "150.50"; text that is not a number comes back unchanged,
            // and null or empty gives "0.00". The format uses the default locale, so the decimal
            // mark may be a comma.
            try {
                if (amount == null || amount.isEmpty()) return "0.00";
                double amt = Double.parseDouble(amount);
                return String.format("%.2f", amt);
            } catch (NumberFormatException e) {
                return amount;
            }
        }
    }
}
