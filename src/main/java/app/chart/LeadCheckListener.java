package app.chart;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.dalmedex.ezyisee.R;
import com.dalmedex.ezyisee.models.entity.DeviceStatus;

import lead.LeadType;

import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows or hides a lead's trace on the UG03 live screen when its check box changes, by giving the
 * lead's renderer its colour or none, as EcgFragment.configureLeadSeries does. A one-lead device
 * draws lead 1 only.
 */
public final class LeadCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EcgFragment fragment;

    public LeadCheckListener(EcgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        // The lead series follow the trace and the markers: lead 1, 2 and 3 at 2, 3 and 4.
        int index = id == R.id.lead_1_checkbox ? 2 : id == R.id.lead_2_checkbox ? 3 : 4;
        int color = index == 2 ? Color.BLUE : index == 3 ? Color.BLACK : Color.rgb(0, 100, 0);
        DeviceStatus status = fragment.deviceModel().deviceInfo;
        boolean oneLead = status != null && status.deviceMode.leadType == LeadType.lead_1;
        if (!checked || (oneLead && index > 2)) {
            color = 0;
        }
        XYSeriesRenderer seriesRenderer = fragment.renderer.getSeriesRendererAt(index);
        seriesRenderer.setColor(color);
        seriesRenderer.setPointColor(color);
        fragment.chartView.repaint();
    }
}
