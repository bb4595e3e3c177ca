package com.quanonix.bluetooth;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An old phone read with AT commands (the model "V600" of ReturnString.xml) for OldPhone's DUN
 * service: it answers AT+GMM with its model and the commands of ATCommand.xml from the test's
 * contacts {name, number} and messages {status, number, text}; commands in failing get ERROR,
 * any other command OK. Every command it gets is kept in order.
 */
public class AtPhone {
    public static final UUID DUN = UUID.fromString(BluetoothConfig.WHITELIST_ENTRY);
    public static final List<String> commands = new CopyOnWriteArrayList<>();
    private static final Pattern RANGE = Pattern.compile("AT\\+CPBR=(\\d+),(\\d+)\r");

    /** Offers the phone on OldPhone's DUN service. */
    public static void install(String[][] contacts, String[][] messages, Set<String> failing) {
        commands.clear();
        OldPhone.services.clear();
        OldPhone.services.put(DUN, request -> reply(new String(request), contacts, messages, failing).getBytes());
    }

    private static String reply(String command, String[][] contacts, String[][] messages, Set<String> failing) {
        commands.add(command);
        StringBuilder out = new StringBuilder("\r\n");
        Matcher range = RANGE.matcher(command);
        if (failing.contains(command)) {
            return "\r\nERROR\r\n";
        } else if (command.equals("AT+GMM\r")) {
            out.append("+GMM: \"GSM900\",\"GSM1800\",\"MODEL=V600\"\r\n\r\n");
        } else if (command.equals("AT+CPBS?\r")) {
            out.append("+CPBS: \"ME\",").append(contacts.length).append(",25\r\n\r\n");
        } else if (range.matches()) {
            for (int i = Integer.parseInt(range.group(1)); i <= Integer.parseInt(range.group(2)) && i <= contacts.length; i++) {
                out.append("+CPBR: ").append(i).append(",\"").append(contacts[i - 1][1]).append("\",129,\"")
                        .append(contacts[i - 1][0]).append("\"\r\n");
            }
            out.append("\r\n");
        } else if (command.equals("AT+CPMS?\r")) {
            out.append("+CPMS: \"ME\",").append(messages.length).append(",30,\"ME\",0,30,\"ME\",0,30\r\n\r\n");
        } else if (command.equals("AT+CMGL=\"ALL\"\r")) {
            for (int i = 0; i < messages.length; i++) {
                out.append("+CMGL: ").append(i + 1).append(",\"").append(messages[i][0]).append("\",\"")
                        .append(messages[i][1]).append("\"\r\n");
                for (char c : messages[i][2].toCharArray()) {
                    out.append(String.format("%04X", (int) c));
                }
                out.append("\r\n");
            }
            out.append("\r\n");
        }
        return out.append("OK\r\n").toString();
    }
}
