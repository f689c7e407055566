#!/usr/bin/env python3
"""Stand-in for the app's API server, written from the app's client code (api/ApiClient.kt,
the reset-password screens and the ui/admin screens) for local runs and tests.

Python 3 standard library only; all state lives in memory, guarded by one lock.

    python3 stubs/api_server.py --port 8000 [--host 127.0.0.1] [--token-ttl 3600]
                                [--admin EMAIL ...] [--release-dir DIR]

The first stdout line is "listening on http://HOST:PORT". Password reset codes are printed on
stdout as "reset code for EMAIL: CODE" in place of the mail. Request lines go to stderr.
Errors answer {"detail": "..."}; the app shows the detail to the user, so details are Russian.
"""
import argparse
import itertools
import json
import os
import re
import secrets
import sys
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SAMPLE_EVERY = 60  # seconds between VPS load samples
EMPTY_RELEASE = {"version_code": 0, "version_name": "", "file_name": "", "changelog": "", "required": False}


class ApiError(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.detail = status, detail


def iso(t=None):
    return datetime.fromtimestamp(time.time() if t is None else t, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S")


def text(body, key):
    value = body.get(key)
    return value if isinstance(value, str) else ""


def int_param(query, name, default):
    try:
        return int(query.get(name, [default])[0])
    except ValueError:
        raise ApiError(400, f"Неверный параметр {name}")


class Store:
    def __init__(self, token_ttl, admins, release_dir):
        self.lock = threading.Lock()
        self.token_ttl = token_ttl
        self.admins = {a.strip().lower() for a in admins}
        self.release_dir = release_dir
        self.users = {}        # id -> user
        self.refresh = {}      # refresh token -> (user id, session id)
        self.access = {}       # access token -> (user id, session id, monotonic expiry)
        self.reset_codes = {}  # email -> one-time code
        self.messages, self.logs, self.samples = [], [], []
        self.user_ids, self.message_ids, self.log_ids = itertools.count(1), itertools.count(1), itertools.count(1)

    def find_user(self, email):
        return next((u for u in self.users.values() if u["email"] == email), None)

    def issue(self, user, session=None):
        session = session or secrets.token_hex(8)
        access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
        self.access[access] = (user["id"], session, time.monotonic() + self.token_ttl)
        self.refresh[refresh] = (user["id"], session)
        return {"access_token": access, "refresh_token": refresh,
                "user_email": user["email"], "user_name": user["display_name"]}

    def revoke(self, match):
        """Drops every access and refresh token whose (user id, session id) matches."""
        for tokens in (self.access, self.refresh):
            for token in [t for t, entry in tokens.items() if match(entry)]:
                del tokens[token]

    def user_for(self, authorization):
        token = authorization[7:].strip() if authorization.startswith("Bearer ") else ""
        entry = self.access.get(token)
        if entry and entry[2] <= time.monotonic():
            del self.access[token]
            entry = None
        return self.users.get(entry[0]) if entry else None

    def add_message(self, user_id, message, from_admin):
        if not message.strip():
            raise ApiError(400, "Сообщение не может быть пустым")
        mid = next(self.message_ids)
        self.messages.append({"id": mid, "user_id": user_id, "message": message, "is_from_admin": from_admin,
                              "is_read": False, "created_at": iso()})
        return mid

    def sample_if_due(self):
        if self.samples and time.time() - self.samples[-1]["at"] < SAMPLE_EVERY:
            return
        mem = {}
        try:
            with open("/proc/meminfo") as f:
                for line in f:
                    key, _, rest = line.partition(":")
                    mem[key] = int(rest.split()[0])
        except OSError:
            pass
        total_kb = mem.get("MemTotal", 0)
        now = time.time()
        self.samples.append({"at": now, "time": iso(now), "load": round(os.getloadavg()[0], 2),
                             "mem_used_mb": (total_kb - mem.get("MemAvailable", total_kb)) // 1024,
                             "mem_total_mb": total_kb // 1024})

    def release(self):
        if not self.release_dir:
            return dict(EMPTY_RELEASE)
        try:
            with open(os.path.join(self.release_dir, "version.json"), encoding="utf-8") as f:
                return {**EMPTY_RELEASE, **json.load(f)}
        except (OSError, ValueError):
            return dict(EMPTY_RELEASE)


ROUTES = []  # (method, compiled path, auth: None | "user" | "admin", handler)


def route(method, pattern, auth=None):
    def add(handler):
        ROUTES.append((method, re.compile(pattern + r"\Z"), auth, handler))
        return handler
    return add


# ── Auth ──

@route("POST", "/auth/register")
def register(s, user, body, query):
    email, password = text(body, "email").strip().lower(), text(body, "password")
    if not email or not password:
        raise ApiError(400, "Укажите email и пароль")
    if s.find_user(email):
        raise ApiError(400, "Пользователь с таким email уже существует")
    uid = next(s.user_ids)
    s.users[uid] = {"id": uid, "email": email, "password": password,
                    "display_name": text(body, "display_name").strip(), "created_at": iso(),
                    "is_active": True, "is_admin": email in s.admins}
    return s.issue(s.users[uid])


@route("POST", "/auth/login")
def login(s, user, body, query):
    found = s.find_user(text(body, "email").strip().lower())
    if not found or found["password"] != text(body, "password"):
        raise ApiError(401, "Неверный email или пароль")
    if not found["is_active"]:
        raise ApiError(403, "Аккаунт заблокирован")
    return s.issue(found)


@route("POST", "/auth/refresh")
def refresh(s, user, body, query):
    entry = s.refresh.pop(text(body, "refresh_token"), None)
    if not entry or entry[0] not in s.users:
        raise ApiError(401, "Сессия истекла")
    return s.issue(s.users[entry[0]], entry[1])


@route("POST", "/auth/logout")
def logout(s, user, body, query):
    entry = s.refresh.get(text(body, "refresh_token"))
    if entry:
        s.revoke(lambda e: e[:2] == entry)
    return {"ok": True}


@route("POST", "/auth/reset-password")
def reset_password(s, user, body, query):
    email = text(body, "email").strip().lower()
    if s.find_user(email):
        code = f"{secrets.randbelow(10 ** 6):06d}"
        s.reset_codes[email] = code
        print(f"reset code for {email}: {code}", flush=True)
    return {"ok": True}


@route("POST", "/auth/reset-password/confirm")
def reset_password_confirm(s, user, body, query):
    email, code = text(body, "email").strip().lower(), text(body, "code").strip()
    if not code or s.reset_codes.get(email) != code:
        raise ApiError(400, "Неверный код")
    password = text(body, "new_password")
    if not password:
        raise ApiError(400, "Пароль не может быть пустым")
    s.find_user(email)["password"] = password
    del s.reset_codes[email]
    return {"ok": True}


# ── Chat ──

@route("POST", "/chat/send", "user")
def chat_send(s, user, body, query):
    return {"message_id": s.add_message(user["id"], text(body, "message"), False)}


@route("GET", "/chat/messages", "user")
def chat_messages(s, user, body, query):
    after = int_param(query, "after_id", 0)
    return [{k: m[k] for k in ("id", "message", "is_from_admin", "is_read", "created_at")}
            for m in s.messages if m["user_id"] == user["id"] and m["id"] > after]


@route("GET", "/chat/unread", "user")
def chat_unread(s, user, body, query):
    return {"unread": sum(1 for m in s.messages
                          if m["user_id"] == user["id"] and m["is_from_admin"] and not m["is_read"])}


@route("POST", "/chat/mark-read", "user")
def chat_mark_read(s, user, body, query):
    for m in s.messages:
        if m["user_id"] == user["id"] and m["is_from_admin"]:
            m["is_read"] = True
    return {"ok": True}


# ── App updates and client logs ──

@route("GET", "/app/version")
def app_version(s, user, body, query):
    return s.release()


@route("GET", "/app/download/([^/]+)")
def app_download(s, user, body, query, name):
    file_name = os.path.basename(str(s.release()["file_name"]))
    path = os.path.join(s.release_dir or "", file_name)
    if not s.release_dir or not file_name or name != file_name or not os.path.isfile(path):
        raise ApiError(404, "Файл не найден")
    return path  # a str is sent as the APK file


@route("POST", "/logs")
def add_log(s, user, body, query):
    lid = next(s.log_ids)
    entry = {"id": lid, "level": text(body, "level").strip() or "INFO"}
    for key in ("source", "app_version", "message", "extra", "client_time", "device_id"):
        entry[key] = body.get(key)
    entry["created_at"] = iso()
    s.logs.append(entry)
    return {"id": lid}


# ── Admin ──

@route("GET", "/admin/check", "user")
def admin_check(s, user, body, query):
    return {"is_admin": user["is_admin"]}


@route("GET", "/admin/users", "admin")
def admin_users(s, user, body, query):
    keys = ("id", "display_name", "email", "created_at", "is_admin", "is_active")
    users = [{k: u[k] for k in keys} for _, u in sorted(s.users.items())]
    return {"total": len(users), "users": users}


@route("POST", r"/admin/users/(\d+)/block", "admin")
def admin_block(s, user, body, query, uid):
    target = s.users.get(int(uid))
    if not target:
        raise ApiError(404, "Пользователь не найден")
    target["is_active"] = not target["is_active"]
    if not target["is_active"]:
        s.revoke(lambda e: e[0] == target["id"])
    return {"id": target["id"], "is_active": target["is_active"]}


@route("GET", "/admin/dashboard", "admin")
def admin_dashboard(s, user, body, query):
    return {"users_total": len(s.users), "users_active": sum(u["is_active"] for u in s.users.values()),
            "messages_total": len(s.messages), "logs_total": len(s.logs)}


@route("GET", "/admin/vps-history", "admin")
def admin_vps_history(s, user, body, query):
    since = time.time() - int_param(query, "hours", 24) * 3600
    return [{k: v for k, v in x.items() if k != "at"} for x in s.samples if x["at"] >= since]


@route("GET", "/admin/logs", "admin")
def admin_logs(s, user, body, query):
    limit, level = int_param(query, "limit", 100), query.get("level", [""])[0]
    picked = [e for e in reversed(s.logs) if not level or e["level"] == level]
    return picked[:max(limit, 0)]


@route("GET", "/admin/chat/conversations", "admin")
def admin_conversations(s, user, body, query):
    uids = sorted({m["user_id"] for m in s.messages})
    return [{"user_id": uid, "username": s.users[uid]["display_name"] or s.users[uid]["email"]} for uid in uids]


def chat_user(s, uid):
    if int(uid) not in s.users:
        raise ApiError(404, "Пользователь не найден")
    return int(uid)


@route("GET", r"/admin/chat/(\d+)/messages", "admin")
def admin_chat_messages(s, user, body, query, uid):
    uid = chat_user(s, uid)
    return [{"id": m["id"], "text": m["message"], "is_from_admin": m["is_from_admin"], "created_at": m["created_at"]}
            for m in s.messages if m["user_id"] == uid]


@route("POST", r"/admin/chat/(\d+)/send", "admin")
def admin_chat_send(s, user, body, query, uid):
    return {"message_id": s.add_message(chat_user(s, uid), text(body, "message"), True)}


# ── HTTP ──

class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        url = urlsplit(self.path)
        try:
            body = self.read_body() if method == "POST" else {}
            with self.store.lock:
                self.store.sample_if_due()
                result = self.call(method, url.path.rstrip("/") or "/", body, parse_qs(url.query))
            if isinstance(result, str):
                with open(result, "rb") as f:
                    self.send(200, f.read(), "application/vnd.android.package-archive")
            else:
                self.send_json(200, result)
        except ApiError as e:
            self.send_json(e.status, {"detail": e.detail})

    def call(self, method, path, body, query):
        for m, pattern, auth, handler in ROUTES:
            match = pattern.match(path)
            if m == method and match:
                user = self.store.user_for(self.headers.get("Authorization", ""))
                if auth and not user:
                    raise ApiError(401, "Сессия истекла")
                if auth == "admin" and not user["is_admin"]:
                    raise ApiError(403, "Доступ запрещён")
                return handler(self.store, user, body, query, *match.groups())
        raise ApiError(404, "Не найдено")

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if not raw.strip():
            return {}
        try:
            body = json.loads(raw)
        except ValueError:
            raise ApiError(400, "Неверный JSON")
        if not isinstance(body, dict):
            raise ApiError(400, "Неверный JSON")
        return body

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's API server")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8000, help="0 takes a free port")
    parser.add_argument("--token-ttl", type=float, default=3600, help="access token lifetime, seconds")
    parser.add_argument("--admin", action="append", default=[], metavar="EMAIL", help="users with this email are admins")
    parser.add_argument("--release-dir", help="folder with version.json and the APK it names")
    args = parser.parse_args()
    Handler.store = Store(args.token_ttl, args.admin, args.release_dir)
    Handler.store.sample_if_due()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"listening on http://{args.host}:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
