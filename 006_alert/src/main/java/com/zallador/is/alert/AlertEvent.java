/*
 * Holds one alert as a mutable bean whose setters return the same object for chaining, and turns
 * it into IData or text. Its static helpers resolve channel and severity ids against the
 * framework's channel list and the Severity enum. They find localized names by reading a public
 * static field of AlertMsgBundle named after the channel or severity, whose value forms a key
 * under AlertMsgBundle.FAC in the resource bundle. Failed lookups never throw: channel names fall
 * back to the given name, while descriptions and severity names fall back to null.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.resources.AlertMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public class AlertEvent {

    /**
     * Null until the row is stored or read back. AlertEventEmitter sets it from the value
     * AlertDAO.insert returns.
     */
    private Long id;
    /**
     * Epoch milliseconds, filled only when a row is read from IS_ALERT. insert writes its own
     * timestamp without setting this field.
     */
    private Long ts;
    private String serverId;
    private String memberName;
    private String user;
    /**
     * Primitive, so an unset channel is 0.
     */
    private int channelId;
    /**
     * May be null when read with an id that fromSeverityId cannot match.
     */
    private AlertConstants.Severity severity;
    private String subject;
    private String contentType;
    private String content;

    public Long getId() {
        return id;
    }

    public AlertEvent setId(Long id) {
        this.id = id;
        return this;
    }

    public Long getTs() {
        return ts;
    }

    public AlertEvent setTs(Long ts) {
        this.ts = ts;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public AlertEvent setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getMemberName() {
        return memberName;
    }

    public AlertEvent setMemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public String getUser() {
        return user;
    }

    public AlertEvent setUser(String user) {
        this.user = user;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public AlertEvent setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public AlertConstants.Severity getSeverity() {
        return severity;
    }

    public AlertEvent setSeverity(
            AlertConstants.Severity severity) {
        this.severity = severity;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public AlertEvent setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public AlertEvent setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContent() {
        return content;
    }

    public AlertEvent setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Converts this AlertEvent to IData.
     */
    public IData toIData() {
        // Requires a non-null severity, because severity.getId() is called unguarded here, unlike
        // in toString. The "channel" entry is the channel's own display name from the framework
        // list, or an empty string when no channel has the id. The "severity" entry is the bundle
        // name, which may be null.
        IDataMap map = new IDataMap();
        map.put("id", id);
        map.put("ts", ts);
        map.put("serverId", serverId);
        map.put("memberName", memberName);
        map.put("user", user);
        map.put("channelId", channelId);
        map.put("channel", getChannelDisplayName(channelId));
        map.put("severityId", severity.getId());
        map.put("severity", getSeverityDisplayName(severity));
        map.put("subject", subject);
        map.put("contentType", contentType);
        map.put("content", content);
        return map.getIData();
    }

   // a private method to get channelDisplayName for the given channelId
   private static String getChannelDisplayName(int channelId) {
       // Unlike the public String overload, this returns the channel's display name as stored,
       // with no resource-bundle lookup.
       Channel channel = fromChannelId(channelId);
       return channel != null ? channel.getDisplayName() : "";
   }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AlertEvent{");
        sb.append("id=").append(id);
        sb.append(", ts=").append(ts);
        sb.append(", serverId='").append(serverId).append('\'');
        sb.append(", memberName='").append(memberName).append('\'');
        sb.append(", user='").append(user).append('\'');
        sb.append(", channelId=").append(channelId);
        sb.append(", channelDisplayName=").append(getChannelDisplayName(channelId));
        sb.append(", severity=").append(severity != null ? severity.getId() : null);
        sb.append(", severityDisplayName=").append(severity != null ? getSeverityDisplayName(severity) : null);
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", contentType='").append(contentType).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Linear search of the framework's current channel list. Returns null when no channel has this
     * id.
     */
    public static Channel fromChannelId(int channelId) {
        List<Channel> channels = AlertingFramework.getInstance().getChannels();
          return channels.stream()
                .filter(s -> s.getId() == channelId).findFirst().orElse(null);
    }

      /**
       * Returns the first Severity with this id, or null when none matches.
       */
      public static AlertConstants.Severity fromSeverityId(int severity) {
        return Arrays.stream(AlertConstants.Severity.values())
                .filter(s -> s.getId() == severity).findFirst().orElse(null);
       }

    /**
     * Uses the channel's display name as the AlertMsgBundle field name to look up, so channel must
     * be non-null.
     */
    public static String getChannelDisplayName(Channel channel) {
      return getChannelDisplayName(channel.getDisplayName());
    }

    /**
     * If channelName names a public static field of AlertMsgBundle whose value is v, the key is
     * FAC + "." + v. A missing field, unreadable value or missing key returns channelName
     * unchanged.
     */
    public static String getChannelDisplayName(String channelName) {
      try {
          ResourceBundle bundle = ResourceBundle.getBundle(AlertMsgBundle.class.getCanonicalName());
          Field field = AlertMsgBundle.class.getField(channelName);
          String key = AlertMsgBundle.FAC + "." + field.get(null);
          String message = bundle.getString(key);
          return message;
      } catch (Exception ignore) {
          return channelName;
      }

    }

      /**
       * Same lookup as getChannelDisplayName with ".description" appended to the key, but any
       * failure returns null.
       */
      public static String getChannelDescription(String channelName) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(AlertMsgBundle.class.getCanonicalName());
                Field field = AlertMsgBundle.class.getField(channelName);
                String key = AlertMsgBundle.FAC + "." + field.get(null);
                String message = bundle.getString(key + ".description");
                return message;
            } catch (Exception ignore) {
                return null;
            }
    }

    /**
     * An unknown id gives a null Severity, which the overload below turns into a null name.
     */
    public static String getSeverityDisplayName(int severityId) {
        AlertConstants.Severity severity = AlertEvent.fromSeverityId(severityId);
        return getSeverityDisplayName(severity);
    }

    public static String getSeverityDisplayName(AlertConstants.Severity severity) {
      try {
          ResourceBundle bundle = ResourceBundle.getBundle(AlertMsgBundle.class.getCanonicalName());
          // A null severity throws here and is caught, so the result is null.
          Field field = AlertMsgBundle.class.getField(severity.name());
          String key = AlertMsgBundle.FAC + "." + field.get(null);
          String message = bundle.getString(key);
          return message;
      } catch (Exception ignore) {
          return null;
      }
    }
}
