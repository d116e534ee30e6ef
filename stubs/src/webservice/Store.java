// Stand-in for the cooperative's web service: its data (agents, members, accounts, transactions,
// OTPs) and the rules of every method that the app calls. Loaded from the seed file
// (stubs/data/seed.txt); all state then lives in memory. Every balance and report is computed from
// the stored transactions.
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One synchronized instance answers each app method. load rebuilds every map from the seed lines,
 * and call passes the request fields to answer, which returns null for an unknown method; a No
 * thrown anywhere below becomes a one-row Pos reply. Each money move adds ledger legs through leg
 * under the next nextNo voucher, and balances, paid totals and charges are summed again from txs
 * on every request, so the order and numbering of legs decide each figure. Amounts are held in
 * paise and formatted back to rupees. Replies are built as ASCII JSON by row and json, and photo
 * draws a one-colour PNG for a member's photo path.
 */
final class Store {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final List<String> KINDS = List.of("PIGMY", "PIGMYWITHDRAW", "RD", "SB", "LS", "LOAN");
    static final int ALL = Integer.MAX_VALUE;

    /** A refusal: its text goes back as [{"Pos":text}]. */
    static final class No extends RuntimeException {
        private static final long serialVersionUID = 1L;

        No(String message) {
            super(message, null, false, false);
        }
    }

    static final class Agent { String no, user, pwd, name, mobile, dob, address, wallet, bt, member, branch, branchId, color; }

    static final class Member { String no, title, name, father, dob, gender, mobile, pan, voter, aadhar, a1, a2, a3, type, agent, photo; }

    /** A deposit account, an agent's e-wallet (type CA) or a loan (type LOAN: inst = EMI, term = tenure). */
    static final class Acct {
        String no, type, ledcod, member, agent, planId, planName, rdtype, fixed, period, hide, intType, freq;
        LocalDate open;
        long inst, sanction;
        int term;
        double rate;
    }

    /** One leg of a voucher; the legs of one voucher share its number. Amounts in paise. */
    static final class Tx {
        int no;
        LocalDate date;
        String acct, other, agent, part, remark, mode;
        long dr, cr;
    }

    /** Request fields, blank when absent. */
    record Q(Map<String, String> m) {
        String get(String k) {
            String v = m.get(k);
            return v == null ? "" : v.trim();
        }
    }

    final Map<String, String> settings = new HashMap<>();
    final List<String[]> memTypes = new ArrayList<>();
    final Map<String, Agent> agents = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Acct> accts = new LinkedHashMap<>();
    final List<Tx> txs = new ArrayList<>();
    final Map<String, String[]> otps = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextNo;

    // ---------------------------------------------------------------- seed

    synchronized void load() {
        settings.clear();
        memTypes.clear();
        agents.clear();
        members.clear();
        accts.clear();
        txs.clear();
        otps.clear();
        nextNo = 1001;
        Path seed = Paths.get(System.getProperty("service.seed", "stubs/data/seed.txt"));
        List<String> lines;
        try {
            lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seed.toAbsolutePath(), e);
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int j = 0; j < f.length; j++) {
                f[j] = f[j].trim();
            }
            try {
                seedLine(f);
            } catch (RuntimeException e) {
                throw new IllegalStateException(seed + " line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    private void seedLine(String[] f) {
        switch (f[0]) {
            case "setting" -> settings.put(f[1], f[2]);
            case "memtype" -> memTypes.add(new String[]{f[1], f[2]});
            case "agent" -> {
                Agent g = new Agent();
                g.no = f[1]; g.user = f[2]; g.pwd = f[3]; g.name = f[4]; g.mobile = f[5]; g.dob = f[6]; g.address = f[7];
                g.wallet = f[8]; g.bt = f[9]; g.member = f[10]; g.branch = f[11]; g.branchId = f[12]; g.color = f[13];
                agents.put(g.no, g);
            }
            case "member" -> {
                Member m = new Member();
                m.no = f[1]; m.title = f[2]; m.name = f[3]; m.father = f[4]; m.dob = f[5]; m.gender = f[6]; m.mobile = f[7];
                m.pan = f[8]; m.voter = f[9]; m.aadhar = f[10]; m.a1 = f[11]; m.a2 = f[12]; m.a3 = f[13]; m.type = f[14];
                m.agent = f[15]; m.photo = f[16];
                members.put(m.no, m);
            }
            case "deposit" -> {
                Acct a = new Acct();
                a.no = f[1]; a.type = f[2]; a.ledcod = f[3]; a.member = f[4]; a.agent = f[5]; a.open = seedDay(f[6]);
                a.planId = f[7]; a.planName = f[8]; a.rdtype = f[9]; a.fixed = f[10]; a.inst = money(f[11]); a.period = f[12];
                a.term = Integer.parseInt(f[13]); a.hide = f[14];
                accts.put(a.no, a);
            }
            case "loan" -> {
                Acct a = new Acct();
                a.no = f[1]; a.type = "LOAN"; a.ledcod = "LOAN"; a.member = f[2]; a.agent = f[3]; a.open = seedDay(f[4]);
                a.sanction = money(f[5]); a.rate = Double.parseDouble(f[6]); a.intType = f[7]; a.freq = f[8];
                a.term = Integer.parseInt(f[9]); a.inst = money(f[10]); a.period = "1M";
                a.planId = "LOAN"; a.planName = "Loan"; a.rdtype = "LOAN"; a.fixed = ""; a.hide = "0";
                accts.put(a.no, a);
                leg(nextNo++, a.open, a.no, "CASH", a.agent, "DISB", a.sanction, 0, "Loan disbursed", "CASH");
            }
            case "topup" -> leg(nextNo++, seedDay(f[1]), f[2], "CASH", accts.get(f[2]).agent, "TOPUP", 0, money(f[3]), f[4], "CASH");
            case "collect" -> {
                Acct a = accts.get(f[2]);
                Agent g = agents.get(a.agent);
                if (sbLike(a)) {
                    deposit(a, seedDay(f[1]), money(f[3]), g, "CASH");
                } else {
                    installment(a, seedDay(f[1]), money(f[3]), g, g.wallet, "CASH");
                }
            }
            case "withdraw" -> {
                Acct a = accts.get(f[2]);
                withdraw(a, seedDay(f[1]), money(f[3]), agents.get(a.agent));
            }
            case "emi" -> {
                Acct a = accts.get(f[2]);
                Agent g = agents.get(a.agent);
                emi(a, seedDay(f[1]), money(f[3]), 0, 0, g, g.wallet, "CASH");
            }
            case "charge" -> leg(nextNo++, seedDay(f[1]), f[2], "", accts.get(f[2]).agent, f[3], money(f[4]), 0, f[5], "CASH");
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    /** T is today, T-N is N days before today; anything else as in a request. */
    static LocalDate seedDay(String s) {
        LocalDate d = s.startsWith("T") ? LocalDate.now().plusDays(s.length() > 1 ? Long.parseLong(s.substring(1)) : 0) : day(s);
        if (d == null) {
            throw new IllegalArgumentException("bad date " + s);
        }
        return d;
    }

    // ---------------------------------------------------------------- values

    /** dd/MM/yyyy or d/M/yyyy, surrounding spaces ignored; null when not a date. */
    static LocalDate day(String s) {
        try {
            String[] p = s.trim().split("/");
            return LocalDate.of(Integer.parseInt(p[2].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[0].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate need(String s) {
        LocalDate d = day(s);
        if (d == null) {
            throw new No("Error: Invalid Date");
        }
        return d;
    }

    /** Rupees text to paise; Long.MIN_VALUE when not a number. */
    static long money(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? Math.round(d * 100) : Long.MIN_VALUE;
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    static long amount(String s) {
        long v = money(s);
        if (v <= 0) {
            throw new No("Error: Enter valid amount");
        }
        return v;
    }

    static String fmt(long paise) {
        return String.format(Locale.ROOT, "%.2f", paise / 100.0);
    }

    static boolean in(LocalDate d, LocalDate from, LocalDate to) {
        return !d.isBefore(from) && !d.isAfter(to);
    }

    static int voucher(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static boolean sbLike(Acct a) {
        return "SB".equals(a.type) || "LS".equals(a.type);
    }

    static boolean renewal(Acct a) {
        return "PIGMY".equals(a.type) || "PIGMYWITHDRAW".equals(a.type) || "RD".equals(a.type);
    }

    static boolean fixed(Acct a) {
        return "Fixed".equals(a.fixed) && a.term > 0;
    }

    Acct find(String no) {
        Acct a = accts.get(no);
        return a != null ? a : accts.get(no.toUpperCase(Locale.ROOT));
    }

    Agent agent(String no) {
        Agent g = agents.get(no);
        if (g == null) {
            throw new No("Error: Invalid Agent");
        }
        return g;
    }

    String branchOf(Acct a) {
        Agent g = agents.get(a.agent);
        return g == null ? "" : g.branchId;
    }

    /** The e-wallet named by the request, or else the agent's own. */
    String wallet(String caaccountno, Agent g) {
        if (caaccountno.isEmpty()) {
            return g.wallet;
        }
        Acct w = find(caaccountno);
        if (w == null || !"CA".equals(w.type)) {
            throw new No("Error: Invalid E-Wallet Account");
        }
        return w.no;
    }

    // ---------------------------------------------------------------- ledger

    void leg(int no, LocalDate d, String acct, String other, String agent, String part, long dr, long cr, String remark, String mode) {
        Tx t = new Tx();
        t.no = no; t.date = d; t.acct = acct; t.other = other; t.agent = agent; t.part = part;
        t.dr = dr; t.cr = cr; t.remark = remark; t.mode = mode;
        txs.add(t);
    }

    long bal(String acct, int upTo) {
        long b = 0;
        for (Tx t : txs) {
            if (t.no <= upTo && t.acct.equals(acct)) {
                b += t.cr - t.dr;
            }
        }
        return b;
    }

    /** Credits to an account (of one part, or all when part is null) up to a voucher. */
    long credits(String acct, String part, int upTo) {
        long c = 0;
        for (Tx t : txs) {
            if (t.no <= upTo && t.acct.equals(acct) && (part == null || part.equals(t.part))) {
                c += t.cr;
            }
        }
        return c;
    }

    /** Outstanding loan charge of one kind (PENALTY, BOUNCE, OVERDUE): levied less paid. */
    long charge(Acct l, String part) {
        long c = 0;
        for (Tx t : txs) {
            if (t.acct.equals(l.no) && part.equals(t.part)) {
                c += t.dr - t.cr;
            }
        }
        return c;
    }

    /** Due date of installment k (0 = the opening date; a loan's first EMI is k = 1). */
    static LocalDate due(Acct a, int k) {
        long n = Long.parseLong(a.period.substring(0, a.period.length() - 1)) * k;
        return a.period.endsWith("M") ? a.open.plusMonths(n) : a.open.plusDays(n);
    }

    /** How many of installments from..to fall due on or before d. */
    static int dueBy(Acct a, LocalDate d, int from, int to) {
        int c = 0;
        for (int k = from; k <= to && !due(a, k).isAfter(d); k++) {
            c++;
        }
        return c;
    }

    /**
     * Late fee rule (Fixed Pigmy and RD): each installment paid after its due date costs 2% of the
     * installment, rounded to whole rupees and at least Rs 1, for every 30 days or part of 30 days
     * that it is late. Returns {fee in paise, days late of the oldest installment paid}.
     */
    static long[] lateFee(Acct a, int from, int count, LocalDate paid) {
        long per = Math.max(100, Math.round(a.inst * 0.02 / 100) * 100), fee = 0, days = 0;
        for (int k = from; k < from + count; k++) {
            long late = ChronoUnit.DAYS.between(due(a, k), paid);
            if (late > 0) {
                fee += per * ((late + 29) / 30);
                days = Math.max(days, late);
            }
        }
        return new long[]{fee, days};
    }

    // ---------------------------------------------------------------- money moves

    /** A Pigmy or RD collection: credits the account, debits the wallet by amount and late fee. */
    int installment(Acct a, LocalDate d, long amt, Agent g, String wallet, String mode) {
        long fee = 0;
        if (fixed(a)) {
            long paid = credits(a.no, null, ALL);
            if (amt % a.inst != 0) {
                throw new No("Error: Pay Amount should be Multiples of EMI Amount !!");
            }
            if (amt > a.inst * a.term - paid) {
                throw new No("Error: Amount exceeds the unpaid installments");
            }
            fee = lateFee(a, (int) (paid / a.inst), (int) (amt / a.inst), d)[0];
        }
        if (bal(wallet, ALL) < amt + fee) {
            throw new No("Insufficent Balance !!");
        }
        int v = nextNo++;
        String what = "RD".equals(a.type) ? "RD installment" : "Pigmy collection";
        leg(v, d, wallet, a.no, g.no, "PAY", amt + fee, 0, what + " " + a.no + (fee > 0 ? " with late fee " + fmt(fee) : ""), mode);
        leg(v, d, a.no, wallet, g.no, "INST", 0, amt, what, mode);
        if (fee > 0) {
            leg(v, d, "LATEFEE", a.no, g.no, "FEE", 0, fee, "Late fee " + a.no, mode);
        }
        return v;
    }

    /** An SB/LS cash deposit: credits the account, debits the agent's wallet. */
    int deposit(Acct a, LocalDate d, long amt, Agent g, String mode) {
        if (bal(g.wallet, ALL) < amt) {
            throw new No("Insufficent Balance E-Wallet Account !!");
        }
        int v = nextNo++;
        leg(v, d, g.wallet, a.no, g.no, "PAY", amt, 0, "Cash deposit " + a.no, mode);
        leg(v, d, a.no, g.wallet, g.no, "DEP", 0, amt, "Cash deposit", mode);
        return v;
    }

    /** An SB/LS withdrawal: debits the account, credits the agent's wallet. */
    int withdraw(Acct a, LocalDate d, long amt, Agent g) {
        if (bal(a.no, ALL) < amt) {
            throw new No("Insufficent Balance !!");
        }
        int v = nextNo++;
        leg(v, d, a.no, g.wallet, g.no, "WDL", amt, 0, "Cash withdrawal", "TRANSFER");
        leg(v, d, g.wallet, a.no, g.no, "RCV", 0, amt, "Cash withdrawal " + a.no, "TRANSFER");
        return v;
    }

    /**
     * A loan payment: the amount clears the penalty and overdue charges sent (at most what is
     * outstanding), then the whole outstanding bounce charge (the app adds it to the amount but does
     * not send it), and the rest goes to the EMIs.
     */
    int emi(Acct l, LocalDate d, long pay, long penalty, long overdue, Agent g, String wallet, String mode) {
        long pen = Math.min(Math.max(0, penalty), charge(l, "PENALTY"));
        long ovd = Math.min(Math.max(0, overdue), charge(l, "OVERDUE"));
        long bnc = Math.max(0, charge(l, "BOUNCE"));
        long emi = pay - pen - ovd - bnc;
        if (emi <= 0) {
            throw new No("Error: Pay Amount does not cover the charges");
        }
        if (emi > l.inst * l.term - credits(l.no, "EMI", ALL)) {
            throw new No("Error: Pay Amount exceeds the loan balance");
        }
        if (bal(wallet, ALL) < pay) {
            throw new No("Insufficent Balance !!");
        }
        int v = nextNo++;
        leg(v, d, wallet, l.no, g.no, "PAY", pay, 0, "Loan EMI " + l.no, mode);
        leg(v, d, l.no, wallet, g.no, "EMI", 0, emi, "EMI", mode);
        if (pen > 0) {
            leg(v, d, l.no, wallet, g.no, "PENALTY", 0, pen, "Penalty charges", mode);
        }
        if (ovd > 0) {
            leg(v, d, l.no, wallet, g.no, "OVERDUE", 0, ovd, "Overdue charges", mode);
        }
        if (bnc > 0) {
            leg(v, d, l.no, wallet, g.no, "BOUNCE", 0, bnc, "Bounce charges", mode);
        }
        return v;
    }

    /** Principal still owed on a flat-rate loan after EMIs worth emiPaid. */
    static long principalLeft(Acct l, long emiPaid) {
        return l.sanction - Math.round((double) emiPaid * l.sanction / (l.inst * l.term));
    }

    // ---------------------------------------------------------------- OTP and SMS

    String otp(String key, String extra, String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(key, new String[]{code, extra});
        sms(mobile, "Your OTP is " + code + " for " + purpose);
        return code;
    }

    /** The SMS outbox: one line per message, "yyyy-MM-dd HH:mm:ss to MOBILE: TEXT", on the console and in the file. */
    static void sms(String mobile, String text) {
        String line = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " to " + mobile + ": " + text;
        System.out.println("SMS " + line);
        Path out = Paths.get(System.getProperty("service.outbox", "target/sms-outbox.txt"));
        try {
            if (out.toAbsolutePath().getParent() != null) {
                Files.createDirectories(out.toAbsolutePath().getParent());
            }
            Files.write(out, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("SMS outbox " + out + ": " + e);
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            b.append(b.length() > 1 ? ",{" : "{");
            boolean first = true;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                str(b, e.getKey()).append(':');
                if (e.getValue() == null) {
                    b.append("null");
                } else {
                    str(b, e.getValue());
                }
            }
            b.append('}');
        }
        return b.append(']').toString();
    }

    /** A JSON string in plain ASCII (the app reads replies as ISO-8859-1). */
    static StringBuilder str(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"');
    }

    static String pos(String message) {
        return json(List.of(row("Pos", message)));
    }

    static String one(String... kv) {
        return json(List.of(row(kv)));
    }

    static String rows(List<Map<String, String>> rows) {
        return rows.isEmpty() ? pos("No Records Found") : json(rows);
    }

    /** The deposit types that a screen's type code stands for (0 = all); each table entry may list several. */
    static Set<String> kinds(String code, String... table) {
        int c = voucher(code);
        if (c == 0) {
            return new HashSet<>(KINDS);
        }
        return c < 1 || c >= table.length ? Set.of() : Set.of(table[c].split(" "));
    }

    // ---------------------------------------------------------------- methods

    /** Answers one method; null when there is no such method. */
    synchronized String call(String method, Map<String, String> fields) {
        Q q = new Q(fields);
        try {
            return answer(method, q);
        } catch (No e) {
            return pos(e.getMessage());
        }
    }

    private String answer(String method, Q q) {
        LocalDate today = LocalDate.now();
        switch (method) {
            case "AgentLogin": {
                for (Agent g : agents.values()) {
                    if ((g.user.equals(q.get("username")) || g.no.equals(q.get("username"))) && g.pwd.equals(q.get("password"))) {
                        return one("AgentNo", g.no, "AgentName", g.name, "Mobile", g.mobile, "DOB", g.dob, "Address", g.address,
                                "CAAccountNo", g.wallet, "Balance", fmt(bal(g.wallet, ALL)), "Color", g.color,
                                "AppDate", today.format(DMY), "BT_Type", g.bt, "MemberNo", g.member,
                                "BranchName", g.branch, "BranchId", g.branchId);
                    }
                }
                return pos("Invalid Username or Password");
            }
            case "CheckAgentBalance": {
                Acct w = find(q.get("caaccountno"));
                return w == null || !"CA".equals(w.type) ? pos("Invalid E-Wallet Account") : one("accbal", fmt(bal(w.no, ALL)));
            }
            case "binddataAccount": {
                if (q.get("accountno").isEmpty()) {
                    return pos("Enter Account number");
                }
                Acct a = find(q.get("accountno"));
                return a == null ? pos("Invalid Account Number") : one("LEDCOD", a.ledcod, "DEPNUB", a.no, "DepositType", a.type);
            }
            case "CheckSBAccount": {
                Acct a = find(q.get("accountno"));
                if (a == null || !sbLike(a)) {
                    return pos("Invalid Account Number");
                }
                Member m = members.get(a.member);
                return one("Openingdate", a.open.format(DMY), "ledcod", a.ledcod, "Rdtype", a.rdtype, "DEPNUB", a.no,
                        "BRNCOD", branchOf(a), "username", m.name, "MobileNo", m.mobile, "TotalAmount", fmt(bal(a.no, ALL)),
                        "MEMNUB", m.no, "hidetype", a.hide);
            }
            case "Getloandtails": {
                Acct l = find(q.get("loanno"));
                if (l == null || !"LOAN".equals(l.type)) {
                    return pos("Invalid Loan Number");
                }
                LocalDate d = need(q.get("receiptdate"));
                Member m = members.get(l.member);
                long paid = credits(l.no, "EMI", ALL), total = l.inst * l.term, dueAmt = dueBy(l, d, 1, l.term) * l.inst;
                long pen = charge(l, "PENALTY"), bnc = charge(l, "BOUNCE"), ovd = charge(l, "OVERDUE"), left = principalLeft(l, paid);
                int paidEmis = (int) (paid / l.inst);
                LocalDate oldest = paidEmis < l.term ? due(l, paidEmis + 1) : d;
                LocalDate last = l.open;
                for (Tx t : txs) {
                    if (t.acct.equals(l.no) && "EMI".equals(t.part) && t.date.isAfter(last)) {
                        last = t.date;
                    }
                }
                long interestDays = Math.max(0, ChronoUnit.DAYS.between(last, d));
                return one("ws_agentcode", l.agent, "ws_sanctionamount", fmt(l.sanction), "ws_interest", String.format(Locale.ROOT, "%.2f", l.rate),
                        "Balanceamount", fmt(total - paid), "pendingamount", fmt(Math.max(0, dueAmt - paid)),
                        "forclosureamount", fmt(left + pen + bnc + ovd), "penaltyamount", fmt(pen), "ws_clientname", m.name,
                        "ws_currentdisbursement", fmt(l.sanction), "ws_loanno", l.no, "ws_date1", l.open.format(DMY),
                        "lesscreditbalance", fmt(Math.max(0, paid - dueAmt)), "Emiamount", fmt(l.inst), "branchuserid", l.agent,
                        "customercode", m.no, "Interestype", l.intType, "Frequency", l.freq, "Tenure", String.valueOf(l.term),
                        "bouncecharge", fmt(bnc), "overdueamount", fmt(ovd), "NoofPaidEMI", String.valueOf(paidEmis),
                        "overdueInterestday", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(oldest, d))),
                        "interestamount", fmt(Math.round(left * l.rate / 100 * interestDays / 365)),
                        "interestnoofday", String.valueOf(interestDays));
            }
            case "GetRenewalDetails": {
                Acct a = find(q.get("policyno"));
                if (a == null || !renewal(a)) {
                    return pos("Invalid Account Number");
                }
                Member m = members.get(a.member);
                long paid = credits(a.no, null, ALL);
                boolean fx = fixed(a);
                int done = (int) (paid / a.inst);
                long total = fx ? a.inst * a.term : paid;
                LocalDate next = fx && done < a.term ? due(a, done) : null;
                long late = next != null && next.isBefore(today) ? ChronoUnit.DAYS.between(next, today) : 0;
                long fee = next != null ? lateFee(a, done, 1, today)[0] : 0;
                long dueAmt = fx ? Math.max(0, dueBy(a, today, 0, a.term - 1) * a.inst - paid) : 0;
                return one("DEPAMT", fmt(a.inst), "Rdtype", a.rdtype, "noofdays", String.valueOf(late), "planid", a.planId,
                        "DEPNUB", a.no, "BRNCOD", branchOf(a), "username", m.name, "PERPHO", m.mobile,
                        "firmname", settings.getOrDefault("firmname", ""), "planname", a.planName, "fixedtype", a.fixed,
                        "RenewalPaidid", String.valueOf(done), "TotalAmount", fmt(total), "TotPaidAmt", fmt(paid),
                        "TotUnpaidamt", fmt(total - paid), "Openingdate", a.open.format(DMY), "Totalletfeesamount", fmt(fee),
                        "TotDueondateamt", fmt(dueAmt), "DueDate", next == null ? "" : next.format(DMY));
            }
            case "DepositAccountReport": {
                String who = q.get("memnub");
                Set<String> kinds = kinds(q.get("type"), "", "PIGMY", "RD", "PIGMYWITHDRAW", "SB LS", "", "LOAN");
                List<Map<String, String>> rows = new ArrayList<>();
                for (Acct a : accts.values()) {
                    Member m = members.get(a.member);
                    boolean hit = who.isEmpty()
                            ? a.agent.equals(q.get("agtnub")) && kinds.contains(a.type)
                            : !"CA".equals(a.type) && (m.no.equalsIgnoreCase(who) || m.mobile.equals(who));
                    if (hit) {
                        rows.add(row("DepositType", a.type, "DEPNUB", a.no, "Name", m.name));
                    }
                }
                return rows(rows);
            }
            case "CalculateLateFees": {
                Acct a = find(q.get("policyno"));
                if (a == null || !renewal(a)) {
                    return pos("Error: Invalid Account Number");
                }
                LocalDate d = need(q.get("paiddate"));
                long amt = amount(q.get("totalamount"));
                if (!fixed(a)) {
                    return one("Totalletfeesamount", "0.00", "datedifference", "0");
                }
                long paid = credits(a.no, null, ALL);
                if (amt % a.inst != 0) {
                    return pos("Pay Amount should be Multiples of EMI Amount !!");
                }
                if (amt > a.inst * a.term - paid) {
                    return pos("Error: Amount exceeds the unpaid installments");
                }
                long[] fee = lateFee(a, (int) (paid / a.inst), (int) (amt / a.inst), d);
                return one("Totalletfeesamount", fmt(fee[0]), "datedifference", String.valueOf(fee[1]));
            }
            case "PaidPigmyinstallment":
            case "PaidRDinstallment": {
                // The late fee is computed here by the same rule as CalculateLateFees; finecharge is not trusted.
                Acct a = find(q.get("policyno"));
                String kind = method.equals("PaidRDinstallment") ? "RD" : "Pigmy";
                if (a == null || !renewal(a) || !kind.equals(a.rdtype)) {
                    return pos("Error: Invalid Account Number");
                }
                Agent g = agent(q.get("agentno"));
                LocalDate d = need(q.get("receiptdate"));
                long amt = amount(q.get("TotalAmount"));
                String mode = q.get("paymentmode").isEmpty() ? "CASH" : q.get("paymentmode");
                return pos(String.valueOf(installment(a, d, amt, g, wallet(q.get("caaccountno"), g), mode)));
            }
            case "PigmyPrintReceipt": {
                int v = voucher(q.get("receiptno"));
                for (Tx t : txs) {
                    if (t.no == v && "INST".equals(t.part)) {
                        Acct a = accts.get(t.acct);
                        Member m = members.get(a.member);
                        Agent g = agents.get(t.agent);
                        return one("MEMNUB", m.no, "date", t.date.format(DMY), "policyno", a.no, "Membername", m.name,
                                "receiptno", String.valueOf(v), "Planname", a.planName, "ws_totalpaidamount", fmt(credits(a.no, null, v)),
                                "CurrentAmount", fmt(t.cr), "AgtNub", g.no, "Agentname", g.name);
                    }
                }
                return pos("No Records Found");
            }
            case "AccountMiniStatement": {
                Acct a = find(q.get("Accountno"));
                if (a == null) {
                    return pos("Invalid Account Number");
                }
                Member m = members.get(a.member);
                List<Tx> legs = new ArrayList<>();
                for (Tx t : txs) {
                    if (t.acct.equals(a.no)) {
                        legs.add(t);
                    }
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (Tx t : legs.subList(Math.max(0, legs.size() - 10), legs.size())) {
                    rows.add(row("dateval", t.date.format(DMY), "remark", t.remark, "Amount", fmt(t.cr > 0 ? t.cr : t.dr),
                            "SType", t.cr > 0 ? "Cr" : "Dr", "PERPHO", m.mobile, "EMAIL", "", "Name", m.name));
                }
                long b = bal(a.no, ALL);
                rows.add(row("dateval", "", "remark", "Total Balance", "Amount", fmt(Math.abs(b)), "SType", b < 0 ? "Dr" : "Cr",
                        "PERPHO", m.mobile, "EMAIL", "", "Name", m.name));
                return json(rows);
            }
            case "ConfirmEMIpayment": {
                int v = voucher(q.get("Receptno"));
                for (Tx t : txs) {
                    if (t.no == v && "EMI".equals(t.part) && t.acct.equals(q.get("LoanNo"))) {
                        return pos("EMI payment confirmed, Receipt No. " + v);
                    }
                }
                return pos("No Records Found");
            }
            case "GetMemberImage": {
                Acct a = find(q.get("accountno"));
                if (a == null) {
                    return pos("Error: Invalid Account Number");
                }
                Member m = members.get(a.member);
                return m.photo.isEmpty() ? pos("Error: No photo for this member") : pos(m.photo);
            }
            case "CashDepositWithdraw":
            case "ResendOTP":
            case "CashDepositWithdrawConfirm": {
                Acct a = find(q.get("accountno"));
                if (a == null || !sbLike(a)) {
                    return pos("Error: Invalid Account Number");
                }
                if (!"1".equals(a.hide)) {
                    return pos("Error: Withdrawal not allowed for this account");
                }
                Agent g = agent(q.get("agentno"));
                long amt = amount(q.get("amount"));
                LocalDate d = need(q.get("receiptdate"));
                Member m = members.get(a.member);
                if (!method.equals("CashDepositWithdrawConfirm")) {
                    if (bal(a.no, ALL) < amt) {
                        return pos("Error: Insufficent Balance !!");
                    }
                    otp("W:" + a.no, String.valueOf(amt), m.mobile, "SB withdrawal");
                    return pos("OTP sent to your registered mobile no.");
                }
                String[] o = otps.get("W:" + a.no);
                if (o == null || !o[0].equals(q.get("OTPno"))) {
                    return pos("Error: Invalid OTP");
                }
                if (amt != Long.parseLong(o[1])) {
                    return pos("Error: Amount differs from the one the OTP was sent for");
                }
                int v = withdraw(a, d, amt, g);
                otps.remove("W:" + a.no);
                return pos(String.valueOf(v));
            }
            case "CashDeposit": {
                Acct a = find(q.get("accountno"));
                if (a == null || !sbLike(a)) {
                    return pos("Error: Invalid Account Number");
                }
                Agent g = agent(q.get("agentno"));
                long amt = amount(q.get("amount"));
                LocalDate d = need(q.get("receiptdate"));
                return pos(String.valueOf(deposit(a, d, amt, g, q.get("paymentmode").isEmpty() ? "CASH" : q.get("paymentmode"))));
            }
            case "DepositReceiptPrint": {
                int v = voucher(q.get("receiptno"));
                for (Tx t : txs) {
                    if (t.no == v && ("DEP".equals(t.part) || "WDL".equals(t.part))) {
                        return one("ReceiptNo", String.valueOf(v), "AccountNo", t.acct, "Amount", fmt(t.cr + t.dr),
                                "TotalBalance", fmt(bal(t.acct, v)));
                    }
                }
                return pos("No Record Found");
            }
            case "EMIpayment": {
                Acct l = find(q.get("LoanNo"));
                if (l == null || !"LOAN".equals(l.type)) {
                    return pos("Invalid Loan Number");
                }
                Agent g = agent(q.get("agentno"));
                LocalDate d = need(q.get("ReceiptDate"));
                long pay = amount(q.get("PayAmount"));
                long pen = money(q.get("penaltycharges")), ovd = money(q.get("overduecharges"));
                if (pen == Long.MIN_VALUE || ovd == Long.MIN_VALUE) {
                    return pos("Error: Invalid charges");
                }
                String mode = q.get("ModeOfPayment").isEmpty() ? "CASH" : q.get("ModeOfPayment");
                int v = emi(l, d, pay, pen, ovd, g, wallet(q.get("caaccountno"), g), mode);
                return "{\"Table\":" + one("Voucherno", String.valueOf(v)) + "}";
            }
            case "printEmipaymentreceipt": {
                int v = voucher(q.get("Receptno"));
                Acct l = null;
                long emi = 0, pen = 0, ovd = 0;
                String mode = "";
                for (Tx t : txs) {
                    if (t.no == v && accts.containsKey(t.acct) && "LOAN".equals(accts.get(t.acct).type) && t.cr > 0) {
                        l = accts.get(t.acct);
                        mode = t.mode;
                        emi += "EMI".equals(t.part) ? t.cr : 0;
                        pen += "PENALTY".equals(t.part) ? t.cr : 0;
                        ovd += "OVERDUE".equals(t.part) ? t.cr : 0;
                    }
                }
                if (l == null) {
                    return pos("No Records Found");
                }
                long paid = credits(l.no, "EMI", v);
                return one("emiamount", fmt(emi), "penaltycharges", fmt(pen), "overduecharges", fmt(ovd),
                        "Principaloutstanding", fmt(principalLeft(l, paid)), "EmiBalance", fmt(l.inst * l.term - paid),
                        "paymentmode", mode);
            }
            case "AgentBusinessSummary": {
                Agent g = agent(q.get("agentno"));
                LocalDate f = need(q.get("fdate")), t2 = need(q.get("ldate"));
                Map<String, Long> sum = new HashMap<>();
                for (Tx t : txs) {
                    Acct a = accts.get(t.acct);
                    if (a != null && KINDS.contains(a.type) && t.cr > 0 && g.no.equals(t.agent) && in(t.date, f, t2)) {
                        sum.merge(a.type, t.cr, Long::sum);
                    }
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (String k : KINDS) {
                    if (sum.containsKey(k)) {
                        rows.add(row("DepositType", k, "TRNCRT", fmt(sum.get(k))));
                    }
                }
                return rows(rows);
            }
            case "PigmyPrintRecord": {
                Agent g = agent(q.get("agentno"));
                Set<String> kinds = kinds(q.get("type"), "", "PIGMY", "RD", "PIGMYWITHDRAW", "SB", "", "LOAN", "LS");
                LocalDate f = need(q.get("fdate")), t2 = need(q.get("ldate"));
                Map<String, Tx> first = new LinkedHashMap<>();
                Map<String, Long> sum = new HashMap<>();
                for (Tx t : txs) {
                    Acct a = accts.get(t.acct);
                    if (a != null && kinds.contains(a.type) && t.cr > 0 && g.no.equals(t.agent) && in(t.date, f, t2)) {
                        first.putIfAbsent(t.no + "|" + t.acct, t);
                        sum.merge(t.no + "|" + t.acct, t.cr, Long::sum);
                    }
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map.Entry<String, Tx> e : first.entrySet()) {
                    Tx t = e.getValue();
                    rows.add(row("ws_accountno", t.acct, "Fname", members.get(accts.get(t.acct).member).name,
                            "TRNCRT", fmt(sum.get(e.getKey())), "ws_currentdate", t.date.format(DMY), "trnnub", String.valueOf(t.no),
                            "TotalBalance", fmt(bal(t.acct, t.no))));
                }
                return rows(rows);
            }
            case "LedgerReport": {
                Acct w = find(q.get("caaccountno"));
                if (w == null || !"CA".equals(w.type)) {
                    return pos("Invalid E-Wallet Account");
                }
                LocalDate f = need(q.get("fdate")), t2 = need(q.get("tdate"));
                List<Map<String, String>> rows = new ArrayList<>();
                for (Tx t : txs) {
                    if (t.acct.equals(w.no) && in(t.date, f, t2)) {
                        rows.add(row("AccountNo", t.other, "TRNDBT", fmt(t.dr), "TRNCRT", fmt(t.cr), "TRNNUB", String.valueOf(t.no),
                                "Date", t.date.format(DMY), "Remark", t.remark));
                    }
                }
                return rows(rows);
            }
            case "AgentAccountDetail": {
                Agent g = agent(q.get("agetnno"));
                Set<String> kinds = kinds(q.get("type"), "", "PIGMY", "RD", "PIGMYWITHDRAW", "LOAN", "SB", "LS");
                LocalDate f = need(q.get("fdate")), t2 = need(q.get("ldate"));
                List<Map<String, String>> rows = new ArrayList<>();
                for (Acct a : accts.values()) {
                    if (a.agent.equals(g.no) && kinds.contains(a.type) && in(a.open, f, t2)
                            && (q.get("accountno").isEmpty() || a.no.equals(q.get("accountno")))) {
                        Member m = members.get(a.member);
                        rows.add(row("AccountNo", a.no, "MemNo", m.no, "Name", m.name, "AccOpeningDate", a.open.format(DMY),
                                "InstAMt", fmt(a.inst), "PlanName", a.planName,
                                "TotPaidAmount", fmt(credits(a.no, "LOAN".equals(a.type) ? "EMI" : null, ALL))));
                    }
                }
                return rows(rows);
            }
            case "MobileAppSetting":
                return json(List.of(row("Type", "OTP", "Status", settings.getOrDefault("OTP", "0")),
                        row("Type", "MemberType", "Status", settings.getOrDefault("MemberType", "0"))));
            case "MemType": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] t : memTypes) {
                    rows.add(row("MEMTYPEID", t[0], "MEMTYPENAME", t[1]));
                }
                return rows(rows);
            }
            case "GenerateOTP": {
                String mobile = q.get("mobile");
                if (!mobile.matches("\\d{10}")) {
                    return pos("Error: Invalid mobile no.");
                }
                return pos(otp("M:" + mobile, "", mobile, "member registration"));
            }
            case "MemberRegistration": {
                String mobile = q.get("Mobile");
                if (q.get("MemberName").isEmpty()) {
                    return pos("Error: Enter member name");
                }
                if (!mobile.matches("\\d{10}")) {
                    return pos("Error: Invalid mobile no.");
                }
                LocalDate dob = need(q.get("DateofBirth"));
                Agent g = agent(q.get("AgentNo"));
                if ("1".equals(settings.get("OTP"))) {
                    String[] o = otps.get("M:" + mobile);
                    if (o == null || !o[0].equals(q.get("OTPNo"))) {
                        return pos("Error: Invalid OTP");
                    }
                    otps.remove("M:" + mobile);
                }
                int max = 1000;
                for (String no : members.keySet()) {
                    max = Math.max(max, voucher(no.replaceAll("\\D", "")));
                }
                String[] titles = {"", "MR.", "MS.", "DR.", "Mrs.", "Jr."};
                int title = voucher(q.get("Title"));
                Member m = new Member();
                m.no = "M" + (max + 1); m.title = title >= 0 && title < titles.length ? titles[title] : "";
                m.name = q.get("MemberName"); m.father = q.get("FatherName"); m.dob = dob.format(DMY); m.gender = q.get("Gender");
                m.mobile = mobile; m.pan = q.get("PanNo"); m.voter = q.get("VoterId"); m.aadhar = q.get("AadharCardNo");
                m.a1 = q.get("PermanentAddress1"); m.a2 = q.get("PermanentAddress2"); m.a3 = q.get("PermanentAddress3");
                m.type = q.get("MemberType"); m.agent = g.no; m.photo = "";
                members.put(m.no, m);
                return pos("Member registered successfully. Member No. " + m.no);
            }
            case "ForgotPassword": {
                for (Agent g : agents.values()) {
                    if (g.user.equals(q.get("agentno")) || g.no.equals(q.get("agentno"))) {
                        return pos(otp("A:" + g.no, "", g.mobile, "password reset"));
                    }
                }
                return pos("Error: Invalid Username");
            }
            case "ResetPassword": {
                for (Agent g : agents.values()) {
                    if ((g.user.equals(q.get("username")) || g.no.equals(q.get("username"))) && g.mobile.equals(q.get("mobile"))) {
                        if (q.get("newpassword").isEmpty()) {
                            return pos("Enter new password");
                        }
                        g.pwd = q.get("newpassword");
                        otps.remove("A:" + g.no);
                        return pos("Password has been changed sucessfully");
                    }
                }
                return pos("Invalid Username or Mobile No.");
            }
            case "ChangePassword": {
                Agent g = agents.get(q.get("agentno"));
                if (g == null) {
                    return pos("Invalid Agent");
                }
                if (!g.pwd.equals(q.get("oldpasword"))) {
                    return pos("Invalid Current Password");
                }
                if (q.get("newpasword").isEmpty()) {
                    return pos("Enter new password");
                }
                g.pwd = q.get("newpasword");
                return pos("Password has been changed sucessfully");
            }
            case "SetPrinter": {
                Agent g = agent(q.get("agentno"));
                int bt = voucher(q.get("BT_type"));
                if (bt < 0 || bt > 4) {
                    return pos("Error: Invalid printer type");
                }
                g.bt = String.valueOf(bt);
                return pos("Printer SetUp sucessfully");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- photos

    /** A member's photo (GetMemberImage's path): a plain one-colour PNG; null for an unknown path. */
    synchronized byte[] photo(String path) {
        for (Member m : members.values()) {
            if (!m.photo.isEmpty() && m.photo.equals(path)) {
                int h = m.no.hashCode();
                return png(96, 96, (0x40 + (h & 0x7f)) << 16 | (0x40 + (h >> 8 & 0x7f)) << 8 | (0x40 + (h >> 16 & 0x7f)));
            }
        }
        return null;
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
