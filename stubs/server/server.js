// Stand-in for the tracking server of GoTracker (it commands the GPS tracers, so the real one
// cannot be had here). It serves what the app calls: the REST API of Unit/Network/ApiInterfaces.kt
// under /api/v1/, /payment/api/user-invoices, the payment page /payment/?token= (a billing
// stand-in: it takes no payment, so invoices stay unpaid) and the socket.io 2.x feed that
// Activity/Main/MainModel.kt reads (authenticate, heartbeat, lastLocations).
// State lives in memory, seeded from data.json. The tracers drive along their routes, so history,
// location reports and live positions are computed from the stored points. Times sent are UTC
// (the app adds iran_time_difference to show Iran time); the dates and times that the app sends
// (filters, report ranges, a service's start) are Iran time, read less iran_time_difference.
// Report distances are metres, durations seconds, fuel litres (fuel_usage per 100 km), speeds km/h.
// Start: npm --prefix stubs/server install && node stubs/server/server.js [port] [--version 1.8.0] [--force]
'use strict';
const http = require('http'), crypto = require('crypto'), fs = require('fs');
const D = JSON.parse(fs.readFileSync(__dirname + '/data.json', 'utf8'));

const argv = process.argv.slice(2), arg = n => argv.indexOf(n);
const PORT = +(argv.find(a => /^\d+$/.test(a)) || 8321), BASE = `http://127.0.0.1:${PORT}`;
const VERSION = arg('--version') >= 0 ? argv[arg('--version') + 1] : '1.7.0', FORCE = arg('--force') >= 0 ? 1 : 0;
const IRAN = (3 * 3600 + 30 * 60) * 1000, STEP = 60000, TICK = 5000, BEAT = 15000, DAY = 864e5, PAGE = 10;
const MOBILE = /^09\d{9}$/, STAMP = {created_at: '2020-01-01T00:00:00', updated_at: '2020-01-01T00:00:00'};

// ---- helpers
const now = () => Date.now(), ago = (n, unit) => now() - n * unit;
const iso = ms => new Date(ms).toISOString().slice(0, 19);
const sp = ms => iso(ms).replace('T', ' ');
const parseTime = s => /^\d{4}-\d\d-\d\d \d\d:\d\d:\d\d$/.test(s || '') ? Date.parse(s.replace(' ', 'T') + 'Z') - IRAN : NaN;
const jalali = ms => {
  const p = {};
  new Intl.DateTimeFormat('en-u-ca-persian-nu-latn', {timeZone: 'Asia/Tehran', year: 'numeric', month: '2-digit', day: '2-digit'})
    .formatToParts(new Date(ms)).forEach(x => p[x.type] = x.value);
  return `${p.year}/${p.month}/${p.day}`;
};
const hex = () => crypto.randomBytes(20).toString('hex');
const nextId = list => list.reduce((m, x) => Math.max(m, x.id), 0) + 1;
const esc = s => String(s).replace(/[&<>"]/g, c => `&#${c.charCodeAt(0)};`);
// Persian and Arabic-Indic digits to ASCII (U+06F0.. and U+0660.. both end in the digit's value),
// except in free text.
const TEXT = ['name', 'title', 'driver_name', 'command', 'key', 'photo'];
const digits = o => { for (const k in o) if (!TEXT.includes(k)) o[k] = o[k].replace(/[۰-۹٠-٩]/g, c => c.charCodeAt(0) % 16); return o; };
const check = (ok, field, message, status = 422) => { if (!ok) throw {status, body: {errors: [{field, message}]}}; };
const ok = (data, message = 'عملیات با موفقیت انجام شد') => ({status: 1, message, data});

const rad = d => d * Math.PI / 180;
const dist = (a, b) => 12742000 * Math.asin(Math.sqrt(Math.sin(rad(b.lat - a.lat) / 2) ** 2 +
  Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(rad(b.lng - a.lng) / 2) ** 2));
const bearing = (a, b) => Math.round((Math.atan2(Math.sin(rad(b.lng - a.lng)) * Math.cos(rad(b.lat)),
  Math.cos(rad(a.lat)) * Math.sin(rad(b.lat)) - Math.sin(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.cos(rad(b.lng - a.lng))) * 180 / Math.PI + 360) % 360);

// Where a tracer driving its route back and forth, one route point per STEP, is at time ms.
// A repeated route point is a stop (speed 0); acc is the ignition.
function pointAt(route, ms) {
  const L = Math.max(1, 2 * (route.length - 1)), f = (ms / STEP) % L, i = Math.floor(f), k = f - i;
  const at = j => { const [lat, lng] = route[j < route.length ? j : L - j]; return {lat, lng}; };
  const a = at(i), b = at(i + 1), d = dist(a, b);
  return {t: ms, lat: +(a.lat + (b.lat - a.lat) * k).toFixed(6), lng: +(a.lng + (b.lng - a.lng) * k).toFixed(6),
    speed: Math.round(d * 3600 / STEP), course: d ? bearing(a, b) : 0, acc: d ? 1 : 0, sat: 6 + i % 5};
}

// ---- state
const users = D.users.map(u => ({...u, created: ago(u.created_days_ago, DAY)}));
const tracers = D.tracers.map(t => {
  const end = ago(t.silent_minutes, 60000), x = {...t, created: ago(t.installed_days_ago, DAY), updated: ago(t.installed_days_ago, DAY),
    expires: now() + t.expires_in_days * DAY, points: []};
  for (let ms = end - 2 * DAY; ms <= end; ms += STEP) x.points.push(pointAt(t.route, ms));
  return x;
});
const devices = D.devices, groups = D.service_groups;
const services = D.services.map(s => ({...s, started: ago(s.started_days_ago, DAY)}));
const notifications = D.notifications.map((n, i) => ({id: i + 1, is_opened: 0, ...n, created: ago(n.minutes_ago, 60000)}))
  .sort((a, b) => b.created - a.created);
const invoices = D.invoices.map(i => ({...i, created: ago(i.days_ago, DAY), paid: i.paid_days_ago == null ? null : ago(i.paid_days_ago, DAY)}));
const tokens = {}, codes = {}, subs = {}, reports = {}, commands = {};

const last = t => t.points[t.points.length - 1];
const live = t => t.route && !t.silent_minutes && t.expires > now();
const color = t => {
  const p = last(t), age = p ? now() - p.t : 0;
  return t.expires < now() || !p ? 'gray' : age < 10 * 60000 ? 'green' : age < 2 * 3600000 ? 'orange' : 'red';
};
const mine = u => tracers.filter(t => t.user_id === u.id);
const own = (u, id) => {
  const t = tracers.find(x => x.id === +id && x.user_id === u.id);
  check(t, 'tracer_id', 'ردیاب یافت نشد', 404);
  return t;
};
const km = (points, from) => points.filter(p => p.t >= from).reduce((s, p, i, a) => i ? s + dist(a[i - 1], p) : 0, 0) / 1000;

// ---- JSON as the DataModel classes read it
const userJson = u => ({id: u.id, name: u.name, mobile: u.mobile, mcode: u.mcode, photo: u.photo, status: u.status});
const login = u => { const token = hex(); tokens[token] = u; return {token, data: {...userJson(u), roles: [D.roles[u.role]]}}; };
function tracerJson(t) {
  const p = last(t) || {};
  return {id: t.id, imei: t.imei, starter: t.starter, serial: t.serial, manufacturer: t.manufacturer, user_id: t.user_id,
    type_id: t.type_id, admin_id: 1, usage_id: t.usage_id, title: t.title, driver_name: t.driver_name, sim_number: t.sim_number,
    fuel_usage: t.fuel_usage, last_lng: p.t ? String(p.lng) : null, last_lat: p.t ? String(p.lat) : null, last_speed: p.speed | 0,
    last_course: p.course | 0, last_acc: p.acc | 0, last_sat_count: p.sat | 0, is_used: 1, status: 1, created_at: iso(t.created),
    updated_at: iso(t.updated), last_sent: p.t ? iso(p.t) : '', installed_at: iso(t.created), manufactured_at: t.manufactured_at,
    expires_at: iso(t.expires), data_color: color(t), is_expired: t.expires < now() ? 1 : 0,
    usage: {...D.usages.find(x => x.id === t.usage_id), ...STAMP}, type: {...D.types.find(x => x.id === t.type_id), ...STAMP}};
}
const socketJson = t => {
  const j = tracerJson(t);
  return {id: t.id, imei: t.imei, lat: j.last_lat, lng: j.last_lng, sent_at: j.last_sent, speed: j.last_speed, acc: j.last_acc,
    course: j.last_course, sat_count: j.last_sat_count, data_color: j.data_color};
};
function serviceJson(s) {
  const t = tracers.find(x => x.id === s.tracer_id), g = groups.find(x => x.id === s.group_id);
  const used = g.type.value === 'روز' ? (now() - s.started) / DAY : km(t.points, s.started);
  return {id: s.id, tracer_id: t.id, title: s.title, started_at: iso(s.started), duration: String(s.duration),
    left: Math.round((s.duration - used) * 10) / 10, tracer: {id: t.id, title: t.title}, group: g};
}
const notificationJson = n => ({id: n.id, type: n.type, is_opened: n.is_opened, tracer: {id: n.tracer.id, title: n.tracer.title},
  created_at: sp(n.created), description: n.description, lat: n.lat || null, lng: n.lng || null});
function invoiceJson(i) {
  const u = users.find(x => x.id === i.user_id);
  const rows = i.tracers.map(r => ({r, t: tracers.find(x => x.id === r.tracer_id)})).filter(x => x.t);
  return {created_at: sp(i.created), extra: {total: i.tracers.reduce((s, r) => s + r.amount, 0)}, id: i.id, invoice_code: i.invoice_code,
    is_paid: i.paid ? 1 : 0, paid_at: i.paid ? sp(i.paid) : null,
    tracers: rows.map(({r, t}) => ({amount: r.amount, expires_at: iso(t.expires), id: t.id, imei: t.imei, installed_at: iso(t.created),
      jexpiresAt: jalali(t.expires), serial: t.serial, title: t.title})),
    transaction_code: i.transaction_code, updated_at: sp(i.paid || i.created),
    user: {created_at: sp(u.created), email: u.email, id: u.id, mcode: u.mcode, mobile: u.mobile, name: u.name}, user_id: u.id};
}

// A location report from the stored points of the range; raw=0 keeps one point (the last) per stop.
function report(r) {
  const pts = r.t.points.filter(p => p.t >= r.from && p.t <= r.to), fuel = parseFloat(r.t.fuel_usage) || 0;
  let total = 0, stops = 0, stopped = 0, runStart = 0;
  let out = pts.map((p, i) => {
    const prev = pts[i - 1], next = pts[i + 1] || p, stop = p.speed === 0;
    if (prev) total += dist(prev, p);
    if (stop && !(prev && prev.speed === 0)) { stops++; runStart = p.t; }
    if (stop) stopped += (next.t - p.t) / 1000;
    return {sent_at: iso(p.t), lat: p.lat, lng: p.lng, acc: p.acc, course: p.course, sat_count: p.sat, speed: p.speed, is_start: 0, is_end: 0,
      is_stopped: stop ? 1 : 0, stop_count: stops, stop_duration: stop ? Math.round((next.t - runStart) / 1000) : 0,
      total_stop_duration: Math.round(stopped), total_distance: Math.round(total), distance_from_start: Math.round(dist(pts[0], p))};
  });
  if (!r.raw) out = out.filter((x, i) => !x.is_stopped || !out[i + 1] || !out[i + 1].is_stopped);
  if (out.length) { out[0].is_start = 1; out[out.length - 1].is_end = 1; }
  const speeds = pts.map(p => p.speed);
  return {traces: out, max_speed: speeds.length ? Math.max(...speeds) : 0, min_speed: speeds.length ? Math.min(...speeds) : 0,
    total_distance: Math.round(total), total_stop_duration: Math.round(stopped), total_fuel_usage: Math.round(total * fuel / 1000) / 100};
}

// What the simulated tracer answers to a command.
function reply(t, command) {
  const p = last(t) || {}, c = command.toUpperCase();
  if (/STATUS|CHECK|TCP/.test(c))
    return `Battery:${70 + t.id * 5 % 30}%, GPS:${color(t) === 'green' ? 'OK' : 'NO FIX'}, GSM:Good, ACC:${p.acc ? 'ON' : 'OFF'}, Speed:${p.speed | 0}km/h`;
  if (/URL|GOOGLE|SMSLINK|WHERE/.test(c)) return `http://maps.google.com/maps?q=${p.lat},${p.lng}`;
  return `${command}:OK`;
}

// ---- routes: [method, path pattern, handler, open (no token)]
const routes = [], A = '/api/v1/';
const on = (method, path, fn, open) => routes.push([method, new RegExp('^' + path.replace(/:\w+/g, '([^/]+)') + '/?$'), fn, open]);

on('GET', A + 'clients/init', () => ({data: {android: {version: VERSION, force: FORCE, update_message: `نسخه ${VERSION} برنامه منتشر شده است.`,
  URL: BASE + '/'}, base_url: BASE, base_url_socket: BASE, iran_time_difference: IRAN}}), true);

// auth
on('POST', A + 'auth/register', ({f}) => {
  check(MOBILE.test(f.mobile || ''), 'mobile', 'معتبر نیست');
  check(!users.some(u => u.mobile === f.mobile), 'mobile', 'قبلا ثبت شده است');
  check((f.password || '').length >= 4, 'password', 'رمز عبور باید حداقل ۴ حرف باشد');
  check((f.name || '').trim().length >= 3, 'name', 'نام و نام خانوادگی را کامل وارد کنید');
  check(!f.mcode || /^\d{10}$/.test(f.mcode), 'mcode', 'کد ملی باید ۱۰ رقم باشد');
  const u = {id: nextId(users), name: f.name.trim(), mobile: f.mobile, password: f.password, mcode: f.mcode || null, email: null,
    photo: null, status: 1, role: 'client', created: now()};
  users.push(u);
  return login(u);
}, true);
on('POST', A + 'auth/login', ({f}) => {
  const u = users.find(x => x.mobile === f.mobile && x.password === f.password);
  check(u, 'password', 'شماره موبایل یا رمز عبور اشتباه است', 401);
  return login(u);
}, true);
on('POST', A + 'auth/password/forget', ({f}) => {
  const u = users.find(x => x.mobile === f.mobile);
  check(u, 'mobile', 'در سامانه ثبت نشده است', 404);
  codes[u.mobile] = String(crypto.randomInt(10000, 100000));
  console.log(`SMS to ${u.mobile}: password reset code ${codes[u.mobile]}`);
  return {status: 1, message: 'کد تغییر رمز عبور پیامک شد'};
}, true);
on('POST', A + 'auth/password/reset', ({f}) => {
  const u = users.find(x => x.mobile === f.mobile);
  check(u && codes[u.mobile] && codes[u.mobile] === f.forget_token, 'forget_token', 'کد تایید اشتباه است');
  check((f.password || '').length >= 4, 'password', 'رمز عبور باید حداقل ۴ حرف باشد');
  u.password = f.password;
  delete codes[u.mobile];
  return {status: 1, message: 'رمز عبور تغییر یافت'};
}, true);

// profile
on('GET', A + 'profile', ({u}) => ok(userJson(u), ''));
on('PUT', A + 'profile', ({u, f}) => {
  if (f.name !== undefined) check(f.name.trim().length >= 3, 'name', 'نام و نام خانوادگی را کامل وارد کنید');
  if (f.mobile !== undefined) {
    check(MOBILE.test(f.mobile), 'mobile', 'معتبر نیست');
    check(!users.some(x => x !== u && x.mobile === f.mobile), 'mobile', 'قبلا ثبت شده است');
  }
  Object.assign(u, f.name !== undefined && {name: f.name.trim()}, f.mobile !== undefined && {mobile: f.mobile});
  return ok(userJson(u));
});
on('PUT', A + 'profile/photo', ({u, f}) => {
  check(/^[A-Za-z0-9+/=\s]+$/.test(f.photo || '') && Buffer.from(f.photo, 'base64').length > 0, 'photo', 'تصویر معتبر نیست');
  u.photo = f.photo;
  return ok(userJson(u));
});
on('POST', A + 'profile/password', ({u, f}) => {
  check(f.current_password === u.password, 'current_password', 'رمز عبور فعلی اشتباه است');
  check((f.password || '').length >= 4, 'password', 'رمز عبور باید حداقل ۴ حرف باشد');
  u.password = f.password;
  return ok(null, 'رمز عبور تغییر یافت');
});

// tracers
function tracerFields(f, t) {
  check((f.title || '').trim().length >= 3, 'title', 'عنوان ردیاب باید حداقل ۳ حرف باشد');
  check(D.usages.some(x => x.id === +f.usage_id), 'usage_id', 'کاربری ردیاب معتبر نیست');
  check(!f.sim_number || MOBILE.test(f.sim_number), 'sim_number', 'شماره سیم کارت معتبر نیست');
  return Object.assign(t, {title: f.title.trim(), driver_name: f.driver_name || '', sim_number: f.sim_number || '',
    usage_id: +f.usage_id, fuel_usage: f.fuel_usage || '', updated: now()});
}
on('GET', A + 'clients/tracers', ({u}) => ok(mine(u).map(tracerJson), ''));
on('GET', A + 'clients/tracers/imei/:imei', ({p: [imei]}) => {
  check(/^\d{15}$/.test(imei), 'imei', 'IMEI باید ۱۵ رقم باشد');
  check(!tracers.some(t => t.imei === imei), 'imei', 'این ردیاب قبلا ثبت شده است');
  const d = devices.find(x => x.imei === imei);
  check(d, 'imei', 'ردیابی با این IMEI یافت نشد', 404);
  return ok({imei, starter: d.starter, serial: d.serial, data_color: 'gray'}, '');
});
on('POST', A + 'clients/tracers', ({u, f}) => {
  const i = devices.findIndex(d => d.serial === f.serial && d.starter === f.starter);
  check(i >= 0, 'serial', 'سریال یا کد راه انداز اشتباه است');
  const t = tracerFields(f, {...devices[i], id: nextId(tracers), user_id: u.id, created: now(), expires: now() + 365 * DAY, points: []});
  devices.splice(i, 1);
  tracers.push(t);
  return ok(tracerJson(t));
});
on('PUT', A + 'clients/tracers/:id', ({u, f, p}) => ok(tracerJson(tracerFields(f, own(u, p[0])))));
on('DELETE', A + 'clients/tracers/:id', ({u, p}) => {
  const t = own(u, p[0]);
  tracers.splice(tracers.indexOf(t), 1);
  services.splice(0, services.length, ...services.filter(s => s.tracer_id !== t.id));
  const {imei, serial, starter, manufacturer, type_id, manufactured_at, route} = t;
  devices.push({imei, serial, starter, manufacturer, type_id, manufactured_at, route});
  return ok(null);
});

// services
function serviceFields(f, s) {
  check((f.title || '').trim(), 'title', 'عنوان سرویس را وارد کنید');
  check(/^\d+$/.test(f.duration || '') && +f.duration > 0, 'duration', 'مدت سرویس معتبر نیست');
  return Object.assign(s, {title: f.title.trim(), duration: +f.duration});
}
const ownService = (u, p) => {
  const t = own(u, p[0]), s = services.find(x => x.id === +p[1] && x.tracer_id === t.id);
  check(s, 'service_id', 'سرویس یافت نشد', 404);
  return s;
};
on('GET', A + 'clients/tracers/services', ({u, q}) => ok(services.filter(s => mine(u).some(t => t.id === s.tracer_id))
  .sort((a, b) => b.id - a.id).slice(0, +q.limit || 100).map(serviceJson), ''));
on('GET', A + 'clients/tracers/services/groups', () => ok(groups, ''));
on('POST', A + 'clients/tracers/:id/services', ({u, f, p}) => {
  const t = own(u, p[0]), m = /^(\d{4})-(\d{1,2})-(\d{1,2})$/.exec(f.started_at || '');
  check(groups.some(g => g.id === +f.group_id), 'group_id', 'گروه سرویس معتبر نیست');
  check(m && m[2] >= 1 && m[2] <= 12 && m[3] >= 1 && m[3] <= 31, 'started_at', 'تاریخ شروع معتبر نیست');
  const s = serviceFields(f, {id: nextId(services), tracer_id: t.id, group_id: +f.group_id, started: Date.UTC(m[1], m[2] - 1, m[3]) - IRAN});
  services.push(s);
  return ok(serviceJson(s));
});
on('PUT', A + 'clients/tracers/:id/services/:sid', ({u, f, p}) => ok(serviceJson(serviceFields(f, ownService(u, p)))));
on('DELETE', A + 'clients/tracers/:id/services/:sid', ({u, p}) => {
  services.splice(services.indexOf(ownService(u, p)), 1);
  return ok(null);
});

// online commands: pending (requestStatus 1, then 2), then 3 with the tracer's reply
on('POST', A + 'clients/tracers/:id/commands/custom/send', ({u, f, p}) => {
  const t = own(u, p[0]), token = hex();
  check((f.command || '').trim(), 'command', 'دستور را وارد کنید');
  check(t.expires > now(), 'tracer_id', 'اعتبار ردیاب تمام شده است');
  commands[token] = {t, command: f.command, checks: 0};
  return ok({token}, 'دستور به ردیاب فرستاده شد');
});
on('GET', A + 'clients/tracers/:id/commands/check/:token', ({u, p}) => {
  const t = own(u, p[0]), c = commands[p[1]];
  check(c && c.t === t, 'token', 'دستور یافت نشد', 404);
  const st = Math.min(++c.checks, 3);
  return {status: 1, message: '', requestStatus: st, data: {status: st, serial: +t.serial, command: c.command,
    response: st === 3 ? (c.reply = c.reply || reply(t, c.command)) : null, imei: t.imei, token: p[1]}};
});

// notifications
const myNotifications = u => notifications.filter(n => (n.tracer = tracers.find(t => t.id === n.tracer_id)) && n.tracer.user_id === u.id);
on('GET', A + 'clients/notifications', ({u, q}) => {
  const from = q.from_date ? parseTime(q.from_date) : -Infinity, to = q.to_date ? parseTime(q.to_date) + 1000 : Infinity;
  check(!isNaN(from), 'from_date', 'تاریخ شروع معتبر نیست');
  check(!isNaN(to), 'to_date', 'تاریخ پایان معتبر نیست');
  const list = myNotifications(u).filter(n => (!q.type || n.type === +q.type) && (!q.tracer_id || n.tracer_id === +q.tracer_id)
    && n.created >= from && n.created < to);
  const page = Math.max(1, +q.page || 1);
  return {current_page: page, last_page: Math.max(1, Math.ceil(list.length / PAGE)),
    data: list.slice((page - 1) * PAGE, page * PAGE).map(notificationJson)};
});
on('PUT', A + 'clients/notifications/open', ({u}) => {
  myNotifications(u).forEach(n => n.is_opened = 1);
  return ok(null);
});
on('PUT', A + 'clients/notifications/:id/open', ({u, p}) => {
  const n = myNotifications(u).find(x => x.id === +p[0]);
  check(n, 'notification_id', 'اعلان یافت نشد', 404);
  n.is_opened = 1;
  return ok(null);
});
on('POST', A + 'clients/notifications/subscribe', ({u, f}) => {
  check(f.key, 'key', 'کلید اعلان را بفرستید');
  const md5 = crypto.createHash('md5').update(f.key).digest('hex');
  subs[md5] = {u, key: f.key};
  return ok({key_md5: md5});
});
on('DELETE', A + 'clients/notifications/subscribe/:md5', ({u, p}) => {
  check(subs[p[0]] && subs[p[0]].u === u, 'key_md5', 'اشتراک یافت نشد', 404);
  delete subs[p[0]];
  return ok(null);
});

// location reports: pending (requestStatus 1, then 2), then 3 with the report
on('GET', A + 'clients/reports/:type/request', ({u, q, p}) => {
  check(p[0] === 'location', 'type', 'این نوع گزارش پشتیبانی نمی شود', 404);
  const t = own(u, q.id), from = parseTime(q.start_date), to = parseTime(q.end_date), token = hex();
  check(q.jalali_date !== '1', 'jalali_date', 'تاریخ ها باید میلادی باشند');
  check(!isNaN(from), 'start_date', 'تاریخ شروع معتبر نیست');
  check(!isNaN(to) && to >= from, 'end_date', 'تاریخ پایان معتبر نیست');
  reports[token] = {u, t, from, to, raw: q.raw === '1', checks: 0};
  return ok({token}, 'گزارش در صف تهیه است');
});
on('GET', A + 'clients/reports/location/check/:token', ({u, p}) => {
  const r = reports[p[0]];
  check(r && r.u === u, 'token', 'گزارش یافت نشد', 404);
  const st = Math.min(++r.checks, 3);
  return {status: 1, message: '', requestStatus: st, data: st === 3 ? report(r) : null};
});

// payment
on('GET', '/payment/api/user-invoices', ({u}) => ({status: 1, data: invoices.filter(i => i.user_id === u.id)
  .sort((a, b) => b.created - a.created).map(invoiceJson)}));
// The payment page lists the unpaid invoices, /payment/invoice/<code> one invoice; there is no
// gateway behind them.
function page(u) {
  if (!u) return [401, html('<p>نشست معتبر نیست.</p>')];
  return table(invoices.filter(i => i.user_id === u.id && !i.paid), 'فاکتورهای پرداخت نشده');
}
function table(list, title) {
  const rows = list.map(i => {
    const j = invoiceJson(i), titles = j.tracers.map(t => `${esc(t.title)} (تا ${t.jexpiresAt})`).join('<br>');
    return `<tr><td>${esc(j.invoice_code)}</td><td>${jalali(i.created)}</td><td>${titles}</td><td>${j.extra.total}</td><td>${i.paid ? 'پرداخت شده' : 'پرداخت نشده'}</td></tr>`;
  });
  return [200, html(`<h1>${title}</h1>` + (rows.length ? '<table border="1"><tr><th>کد</th><th>تاریخ</th>' +
    '<th>ردیاب ها</th><th>مبلغ (ریال)</th><th>وضعیت</th></tr>' + rows.join('') + '</table>' : '<p>فاکتوری یافت نشد.</p>') +
    '<p>درگاه پرداخت در دسترس نیست؛ فاکتورها پرداخت نشده می مانند.</p>')];
}
const html = body => `<!DOCTYPE html><html dir="rtl" lang="fa"><head><meta charset="utf-8"><title>GoTracker</title></head><body>${body}</body></html>`;

// ---- HTTP
const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, BASE), path = url.pathname;
    const q = digits(Object.fromEntries(url.searchParams)), f = digits(Object.fromEntries(new URLSearchParams(Buffer.concat(chunks).toString())));
    let code = 200, out, type = 'application/json; charset=utf-8';
    try {
      if (req.method === 'GET' && /^\/(payment\/?)?$/.test(path)) {
        type = 'text/html; charset=utf-8';
        [code, out] = path === '/' ? [200, html(`<p>GoTracker ${esc(VERSION)}</p>`)] : page(tokens[q.token]);
      } else if (req.method === 'GET' && path.startsWith('/payment/invoice/')) {
        type = 'text/html; charset=utf-8';
        const ic = decodeURIComponent(path.slice(17));
        [code, out] = table(invoices.filter(i => i.invoice_code === ic), 'فاکتور ' + esc(ic));
      } else {
        const r = routes.find(([m, re]) => m === req.method && re.test(path));
        check(r, 'url', 'آدرس یافت نشد', 404);
        const u = tokens[path.startsWith('/payment/') ? q.token : req.headers.authorization];
        check(r[3] || u, 'token', 'نشست شما معتبر نیست، دوباره وارد شوید', 401);
        out = JSON.stringify(r[2]({u, q, f, p: r[1].exec(path).slice(1).map(decodeURIComponent)}));
      }
    } catch (e) {
      if (!e.status) console.error(e);
      code = e.status || 500;
      out = JSON.stringify(e.body || {errors: [{field: '', message: 'خطای سرور'}]});
    }
    console.log(req.method, path, code);
    res.writeHead(code, {'Content-Type': type});
    res.end(out);
  });
});

// ---- socket.io (protocol of the Java client 1.x)
const io = require('socket.io')(server);
const sockets = () => Object.values(io.sockets.connected);
io.on('connection', s => {
  s.beat = now();
  s.on('authenticate', d => {
    s.user = tokens[d && d.token];
    s.emit('authenticate', {status: s.user ? 1 : 0});
  });
  s.on('heartbeat', () => s.beat = now());
});
setInterval(() => {
  tracers.filter(live).forEach(t => t.points.push(pointAt(t.route, now())));
  sockets().forEach(s => s.user && s.emit('lastLocations', mine(s.user).map(socketJson)));
}, TICK);
setInterval(() => sockets().forEach(s => now() - s.beat > 3 * BEAT ? s.disconnect(true) : s.emit('heartbeat', {time: now()})), BEAT);

server.listen(PORT, '127.0.0.1', () => console.log(`GoTracker stand-in server listening on ${BASE} (app version ${VERSION}${FORCE ? ', forced' : ''})`));
